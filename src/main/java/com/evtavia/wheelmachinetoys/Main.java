/*
 * Declares Main as a subclass of MMFRuntime that adds nothing, inheriting all its behavior
 * unchanged.
 */
package com.evtavia.wheelmachinetoys;

import Runtime.MMFRuntime;

public class Main extends MMFRuntime {

}
