package org.violetmoon.quark.api;

// Stand-in for Quark's IQuarkButtonAllowed: only what the mod calls.
public interface IQuarkButtonAllowed {
}
