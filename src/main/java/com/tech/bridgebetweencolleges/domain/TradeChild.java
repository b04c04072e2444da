package com.tech.bridgebetweencolleges.domain;

/**
 * 下级行业,即Trades列表里的子项;字段与Trades相同
 */
public class TradeChild extends Trades {
}
