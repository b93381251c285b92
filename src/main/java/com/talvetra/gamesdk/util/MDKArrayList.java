/*
 * ArrayList with no added members; MDKRankList builds on it.
 */
package com.talvetra.gamesdk.util;

import java.util.ArrayList;

public class MDKArrayList<E> extends ArrayList<E> {
}
