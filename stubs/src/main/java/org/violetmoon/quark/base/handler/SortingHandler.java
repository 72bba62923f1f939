package org.violetmoon.quark.base.handler;

// Stand-in for Quark's SortingHandler: only what the mod calls.
public class SortingHandler {
}
