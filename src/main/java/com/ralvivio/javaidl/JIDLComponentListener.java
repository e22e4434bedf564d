package com.ralvivio.javaidl;

import java.awt.event.ComponentEvent;

/**
 * Defines an interface for an object which listens to component events
 * from an object of type JIDLObjectI.
 *
 * The <tt>IDLcomponentResized</tt> method is called when the component
 * is resized, and the IDLcomponentExposed method when the wrapper needs
 * to redraw its region.
*/
public
interface JIDLComponentListener {

    /**
     * Invoked when the object is resized.
     */
    void IDLcomponentResized(JIDLObjectI jobj, ComponentEvent ce);


    /**
     * Invoked when the object is exposed and needs to be redrawn.
     */
    void IDLcomponentExposed(JIDLObjectI jobj);
}
