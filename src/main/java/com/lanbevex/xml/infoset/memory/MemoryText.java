/*
 * Keeps the string content of character, comment and processing-instruction items in memory. Each
 * subclass fixes its item type code (3, 4 or 5), and a processing instruction also keeps its
 * target name while its data becomes the text. getNormalizedText derives the normalized form
 * afresh on every call.
 */
package com.lanbevex.xml.infoset.memory;

import com.lanbevex.xml.infoset.Characters;
import com.lanbevex.xml.infoset.Comment;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.ProcessingInstruction;
import com.lanbevex.xml.infoset.Text;

/**
 * Characters, comments and processing instructions.
 */
abstract class MemoryText extends MemoryItem implements Text {

    String text;

    MemoryText(int type, String text) {
	super(type);
	this.text = text;
    }

    public String getText() {
	return text;
    }

    public String getNormalizedText() {
	return normalize(text);
    }

    /**
     * Trims both ends, then replaces each run of whitespace with one space. For example "  a\n\t b
     * " becomes "a b". Java's \s matches only ASCII whitespace here.
     */
    static String normalize(String text) {
	return text.trim().replaceAll("\\s+", " ");
    }

    static class CharactersImpl extends MemoryText implements Characters {
	CharactersImpl(String text) {
	    super(3, text);
	}
    }

    static class CommentImpl extends MemoryText implements Comment {
	CommentImpl(String text) {
	    super(4, text);
	}
    }

    static class ProcessingInstructionImpl extends MemoryText implements ProcessingInstruction {
	Name target;

	ProcessingInstructionImpl(Name target, String data) {
	    super(5, data);
	    this.target = target;
	}

	public Name getName() {
	    return target;
	}
    }
}
