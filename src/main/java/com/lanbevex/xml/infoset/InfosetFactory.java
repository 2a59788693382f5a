/*
 * Static access to the default infoset, which is the shared memory infoset.
 */
package com.lanbevex.xml.infoset;

import com.lanbevex.xml.infoset.memory.MemoryInfoset;

public class InfosetFactory {
    private InfosetFactory() {}

    public static Infoset getDefaultInfoset() {
	return MemoryInfoset.getDefaultInfoset();
    }
}
