/*
 * Stand-in for ProgressInfo of the progress-manager library, which no registry serves here:
 * only the members that this SDK calls, filled by com.telvato.utils.DownloadUtils.
 */
package me.jessyan.progressmanager.body;

public class ProgressInfo {
    private long currentbytes;
    private long contentLength;
    private long speed;

    public void setCurrentbytes(long currentbytes) {
        this.currentbytes = currentbytes;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /** bytes per second */
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public long getSpeed() {
        return speed;
    }

    public int getPercent() {
        return contentLength <= 0 ? 0 : (int) (currentbytes * 100 / contentLength);
    }

    public boolean isFinish() {
        return contentLength > 0 && currentbytes >= contentLength;
    }
}
