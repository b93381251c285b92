/*
 * Immutable value of three strings; clnCount is held as text and is not parsed as a number.
 */
package com.sollera.accountkit.data;

/**
 * 游戏角色：名字、克隆数、性别
 */
public class CharacterInfo {
	public final String name;
	public final String clnCount;
	public final String sex;

	public CharacterInfo(String name, String clnCount, String sex) {
		this.name = name;
		this.clnCount = clnCount;
		this.sex = sex;
	}
}
