package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 *  Helper class for selecting all text in the owner's text field
 *  when the field gains focus.
 */

class SelectAllOnFocus extends FocusAdapter
{
    final InputForm owner;

    SelectAllOnFocus(InputForm owner)
    {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent evt)
    {
        InputForm.getTextField(owner).selectAll();
    }
}
