package com.jaldania.buyerapp.entity;

/**
 * 一条评价，RateDetailEntity 持有其列表
 */
public class RateItem {
}
