/*
 * One node of a trade hierarchy: Integer id and parent_id, name, level and identifying code, plus
 * a list of TradeChild entries. The list is stored and returned by reference, so changes a caller
 * makes to it show up in this object. It is null until setTradeChilds runs.
 */
package com.tech.bridgebetweencolleges.domain;

import java.util.List;

public class Trades {
	
	private Integer id;
	private String trade_name;
	private String level;
	private String code_identified;
	private Integer parent_id;
	private List<TradeChild> tradeChilds;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getTrade_name() {
		return trade_name;
	}
	public void setTrade_name(String trade_name) {
		this.trade_name = trade_name;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getCode_identified() {
		return code_identified;
	}
	public void setCode_identified(String code_identified) {
		this.code_identified = code_identified;
	}
	public Integer getParent_id() {
		return parent_id;
	}
	public void setParent_id(Integer parent_id) {
		this.parent_id = parent_id;
	}
	public List<TradeChild> getTradeChilds() {
		return tradeChilds;
	}
	public void setTradeChilds(List<TradeChild> tradeChilds) {
		this.tradeChilds = tradeChilds;
	}
	/**
	 * The child list is printed through the list's own toString, which renders each TradeChild in
	 * turn, so a long list makes a long string.
	 */
	@Override
	public String toString() {
		return "Trades [id=" + id + ", trade_name=" + trade_name + ", level="
				+ level + ", code_identified=" + code_identified
				+ ", parent_id=" + parent_id + ", tradeChilds=" + tradeChilds
				+ "]";
	}
	
}
