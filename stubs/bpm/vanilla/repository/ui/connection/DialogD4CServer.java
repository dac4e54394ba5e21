/*
 * Stand-in for the platform's D4C server dialog (another library that no registry serves): adds a
 * server when given null, else changes the given one; OK saves through D4CServerManager.
 */
package bpm.vanilla.repository.ui.connection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DialogD4CServer extends Dialog {

	private D4CServer server;
	private Text txtName, txtUrl, txtLogin, txtPassword;

	public DialogD4CServer(Shell parentShell, D4CServer server) {
		super(parentShell);
		this.server = server;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		c.setLayout(new GridLayout(2, false));
		txtName = field(c, "Name", SWT.NONE, server == null ? "" : server.getName());
		txtUrl = field(c, "URL", SWT.NONE, server == null ? "" : server.getUrl());
		txtLogin = field(c, "Login", SWT.NONE, server == null ? "" : server.getLogin());
		txtPassword = field(c, "Password", SWT.PASSWORD, server == null ? "" : server.getPassword());
		return c;
	}

	private Text field(Composite c, String label, int style, String value) {
		new Label(c, SWT.NONE).setText(label);
		Text text = new Text(c, SWT.BORDER | style);
		text.setLayoutData(new GridData(300, SWT.DEFAULT));
		text.setText(value);
		return text;
	}

	@Override
	protected void okPressed() {
		try {
			D4CServerManager.getInstance().save(server, new D4CServer(txtName.getText(), txtUrl.getText(), txtLogin.getText(), txtPassword.getText()));
		} catch (Exception e) {
			MessageDialog.openError(getShell(), "D4C", e.getMessage());
			return;
		}
		super.okPressed();
	}
}
