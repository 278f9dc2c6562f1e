/*
 * Empty value class; it declares no fields or methods.
 */
package com.telvato.vo;

public class ChannelStatisticsVo {
}
