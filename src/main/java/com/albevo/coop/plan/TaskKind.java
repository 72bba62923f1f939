package com.albevo.coop.plan;

/** What kind of work a helper cell needs. */
public enum TaskKind { FILL, SOLID, BREAK }
