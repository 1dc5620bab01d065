// Stand-in for Simple Facebook's listeners.OnInviteListener (the invite dialog is not shown here).
package com.sromku.simple.fb.listeners;

public class OnInviteListener {
}
