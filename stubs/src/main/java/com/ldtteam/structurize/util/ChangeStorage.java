package com.ldtteam.structurize.util;

// Stand-in for Structurize's ChangeStorage: the undo record a placement may fill; the stand-in keeps none.
public class ChangeStorage {
}
