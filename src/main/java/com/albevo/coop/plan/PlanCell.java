package com.albevo.coop.plan;

/** One cell of a site: where it is and what work it needs. */
public record PlanCell(int x, int y, int z, TaskKind kind) {}
