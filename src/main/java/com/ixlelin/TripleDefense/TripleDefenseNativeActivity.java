package com.ixlelin.TripleDefense;

/**
 * The player activity that the proxy starts from API 29 on. It shares TripleDefenseActivity's
 * statics, which JSPlugin reads.
 */
public class TripleDefenseNativeActivity extends TripleDefenseActivity {
}
