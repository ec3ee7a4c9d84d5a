/*
 * Adapts an ActionHandler to ActionListener, ignoring the event and calling the handler's
 * performAction each time an action fires.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener implements ActionListener {

    final ActionHandler target;

    DelegatingActionListener(ActionHandler handler) {
        target = handler;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        target.performAction();
    }
}
