package org.violetmoon.quark.api;

// Stand-in for Quark's IQuarkButtonAllowed: marks menus and screens that get Quark's inventory buttons.
public interface IQuarkButtonAllowed {
}
