package com.lanbevex.xml.infoset;

public interface Child extends Item {
    /**
     * Null after the last child.
     */
    Child getFollowingSibling();
}
