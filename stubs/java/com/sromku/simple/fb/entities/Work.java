// Stand-in for Simple Facebook's entities.Work: a Graph profile part of which the app reads no member.
package com.sromku.simple.fb.entities;

public class Work {
}
