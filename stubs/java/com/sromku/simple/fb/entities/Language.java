// Stand-in for Simple Facebook's entities.Language: a Graph profile part of which the app reads no member.
package com.sromku.simple.fb.entities;

public class Language {
}
