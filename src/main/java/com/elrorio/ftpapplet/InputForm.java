package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;

import javax.swing.JDialog;
import javax.swing.JTextField;

/** The name input (rename, new folder): a field whose text is all selected when it gets the focus, OK and Cancel. */
class InputForm extends JDialog implements ActionListener {

    private final JTextField textField;
    private boolean confirmed;

    InputForm(FtpAppletController controller, String title, String text) {
        super(controller.getOwnerFrame(), title, true);
        textField = new JTextField(text, 25);
        textField.addFocusListener(new SelectAllOnFocus(this));
        textField.addActionListener(this);
        getContentPane().setBackground(controller.getBackgroundColor());
        getContentPane().add(textField, BorderLayout.CENTER);
        getContentPane().add(new ButtonBar(controller, this, new KeyAdapter() {}), BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(controller.getParentComponent());
    }

    /** Enter in the field or OK confirms; Cancel does not. */
    public void actionPerformed(ActionEvent e) {
        confirmed = !(e.getSource() instanceof KeyedActionButton) || e.getSource() instanceof OkButton;
        dispose();
    }

    /** Shows the form until it closes: the name typed, or null when cancelled or left empty. */
    String ask() {
        setVisible(true);
        String name = textField.getText().trim();
        return confirmed && name.length() > 0 ? name : null;
    }

    static JTextField getTextField(InputForm form) {
        return form.textField;
    }
}
