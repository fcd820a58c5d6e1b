/*
 * Empty marker type; DragGridView only stores an instance of it.
 */
package com.telritra.btfimobilelite.ui.ext.scrolllayout;

public interface DragGridListener {
}
