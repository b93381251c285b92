/*
 * Three sex values with Unknown first, so its ordinal is 0.
 */
package com.talvetra.gamesdk.util;

public enum MDKSexType {
    Unknown, Male, Female
}
