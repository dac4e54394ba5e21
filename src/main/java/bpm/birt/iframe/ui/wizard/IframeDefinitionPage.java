/*
 * Builds the single wizard page that edits an Iframe report item, writing its "type", "iframeUrl"
 * and "delay" properties directly as the user works. A type combo switches between a plain-URL
 * group and a D4C group. In the D4C group the user picks a saved server and a visualisation type,
 * loads that server's visualisations into a table, and selecting a row copies its URL into the
 * widget URL field. createControl builds every widget first, then fill loads the servers and
 * initValues restores the saved properties, because those two steps touch widgets that must
 * already exist. Each text change refreshes the wizard buttons so that isPageComplete is checked
 * again.
 */
package bpm.birt.iframe.ui.wizard;

import bpm.birt.iframe.core.reportitem.Iframe;
import bpm.birt.iframe.core.reportitem.Iframe.IframeType;
import bpm.birt.iframe.ui.Activator;
import bpm.vanilla.platform.core.beans.resources.D4CItem;
import bpm.vanilla.platform.core.beans.resources.D4CItemMap;
import bpm.vanilla.platform.core.beans.resources.D4CItemTable;
import bpm.vanilla.platform.core.beans.resources.D4CItemVisualization;
import bpm.vanilla.platform.core.utils.D4CHelper;
import bpm.vanilla.repository.ui.connection.D4CServer;
import bpm.vanilla.repository.ui.connection.D4CServerManager;
import bpm.vanilla.repository.ui.connection.D4CWidgetType;
import bpm.vanilla.repository.ui.connection.DialogD4CServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class IframeDefinitionPage extends WizardPage {

	/**
	 * The report item being edited. The listeners write to its properties at once, so there is no
	 * separate save step on finish.
	 */
	private Iframe item;

	private Composite mainComposite;
	/**
	 * Shows IframeType.values(). Its selection listener is the only code that writes the "type"
	 * property.
	 */
	private ComboViewer comboType;

	private ComboViewer cbServers;
	private ComboViewer cbD4CType;

	/**
	 * Holds D4CItem rows. Its input is only ever the flattened list built by the load button.
	 */
	private TableViewer listVisus;

	/**
	 * Only one of these two groups is shown at a time, and updateUi switches between them.
	 */
	private Group groupIframe;
	private Group groupD4C;

	/**
	 * txtIframeUrl and txtWidgetUrl both write the same "iframeUrl" property, so the last
	 * non-empty edit in either field wins.
	 */
	private Text txtIframeUrl;
	private Text txtWidgetUrl;
	/**
	 * Holds the load delay stored as the "delay" property. A verify listener limits what can be
	 * typed into it.
	 */
	private Text txtDelay;

	public IframeDefinitionPage(String pageName, Iframe item) {
		super(pageName);
		this.item = item;
	}

	@Override
	public void createControl(Composite parent) {

		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout(2, false));
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		/*
		 * Choose the type of iframe: Iframe or D4C
		 */
		Label lblType = new Label(mainComposite, SWT.NONE);
		lblType.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		lblType.setText("Type");

		comboType = new ComboViewer(mainComposite, SWT.READ_ONLY);
		comboType.getControl().setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		comboType.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element.toString();
			}
		});
		comboType.setContentProvider(new ArrayContentProvider());
		comboType.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IframeType type = (IframeType) ((IStructuredSelection) comboType.getSelection()).getFirstElement();
				// Stores the enum's toString form. initValues compares the saved value against the
				// same strings when it restores the type.
				item.setProperty("type", type.toString());
				updateUi(type);
			}
		});
		comboType.setInput(IframeType.values());

		/*
		 * Iframe context
		 */
		groupIframe = new Group(mainComposite, SWT.NONE);
		groupIframe.setText("Iframe");
		groupIframe.setLayout(new GridLayout());
		groupIframe.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		Label lblIframeUrl = new Label(groupIframe, SWT.NONE);
		lblIframeUrl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		lblIframeUrl.setText("Iframe Url");

		txtIframeUrl = new Text(groupIframe, SWT.BORDER);
		txtIframeUrl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The listener fields are initialised when the page is constructed, before createControl
		// runs, so they are non-null here.
		txtIframeUrl.addModifyListener(listenerIframe);

		// GroupD4C

		groupD4C = new Group(mainComposite, SWT.NONE);
		groupD4C.setText("D4C");
		// Five columns hold the server label, the server combo and the three icon buttons on the
		// first row; later rows use horizontal spans to cover them.
		groupD4C.setLayout(new GridLayout(5, false));
		groupD4C.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		Label lblServers = new Label(groupD4C, SWT.NONE);
		lblServers.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		lblServers.setText("Serveurs");

		cbServers = new ComboViewer(groupD4C, SWT.READ_ONLY);
		cbServers.getControl().setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		cbServers.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((D4CServer) element).getName();
			}
		});
		cbServers.setContentProvider(new ArrayContentProvider());

		ImageDescriptor addImage = Activator.getDefault().getImageRegistry().getDescriptor("add.png");

		Button btnAddServer = new Button(groupD4C, SWT.PUSH);
		btnAddServer.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btnAddServer.setToolTipText("Add new server");
		// createImage allocates a new native image for each button. The dispose listener frees it
		// along with the button, because SWT images must be disposed explicitly.
		btnAddServer.setImage(addImage.createImage());
		btnAddServer.addDisposeListener(e -> btnAddServer.getImage().dispose());
		btnAddServer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Passing a null server opens the dialog for a new entry. On OK the combo is
				// reloaded from the manager so the new server appears.
				DialogD4CServer d = new DialogD4CServer(getShell(), null);
				if (d.open() == Dialog.OK) {
					fill();
				}
			}
		});

		ImageDescriptor editImage = Activator.getDefault().getImageRegistry().getDescriptor("edit.png");

		Button editServer = new Button(groupD4C, SWT.PUSH);
		editServer.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		editServer.setToolTipText("Edit server");
		editServer.setImage(editImage.createImage());
		editServer.addDisposeListener(e -> editServer.getImage().dispose());
		editServer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Edit, delete and load all act on the combo's current selection, and edit and
				// delete do nothing when no server is chosen.
				D4CServer server = (D4CServer) ((IStructuredSelection) cbServers.getSelection()).getFirstElement();
				if (server == null) {
					return;
				}

				DialogD4CServer d = new DialogD4CServer(getShell(), server);
				if (d.open() == Dialog.OK) {
					fill();
				}
			}
		});

		ImageDescriptor delImage = Activator.getDefault().getImageRegistry().getDescriptor("del.png");

		Button deleteServer = new Button(groupD4C, SWT.PUSH);
		deleteServer.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		deleteServer.setToolTipText("Delete server");
		deleteServer.setImage(delImage.createImage());
		deleteServer.addDisposeListener(e -> deleteServer.getImage().dispose());
		deleteServer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				D4CServer server = (D4CServer) ((IStructuredSelection) cbServers.getSelection()).getFirstElement();
				if (server == null) {
					return;
				}
				try {
					// Deletes by server name without asking for confirmation. If the delete
					// throws, fill is skipped and the combo keeps its old list.
					D4CServerManager.getInstance().delete(server.getName());
					fill();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		Label lblD4CType = new Label(groupD4C, SWT.NONE);
		lblD4CType.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		lblD4CType.setText("Type de visualisations");

		cbD4CType = new ComboViewer(groupD4C, SWT.READ_ONLY);
		cbD4CType.getControl().setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));
		cbD4CType.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				
				// Maps each D4CWidgetType to its display text; any constant outside the three
				// cases shows "Unknown".
				D4CWidgetType type = (D4CWidgetType) element;

				switch (type) {
				case TABLE:
					return "Tableau";

				case GRAPH:
					return "Graphique";

				case MAP:
					return "Carte";
				default:
					return "Unknown";
				}
			}
		});
		cbD4CType.setContentProvider(new ArrayContentProvider());
		cbD4CType.setInput(D4CWidgetType.values());

		Button btnLoad = new Button(groupD4C, SWT.PUSH);
		btnLoad.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 5, 1));
		btnLoad.setText("Charger les visualisations");
		
		btnLoad.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					
					// A missing server returns without a message, while a missing type shows an
					// information prompt.
					D4CServer server = (D4CServer) ((IStructuredSelection) cbServers.getSelection()).getFirstElement();
					if (server == null) {
						return;
					}
					
					D4CWidgetType type = (D4CWidgetType) ((IStructuredSelection) cbD4CType.getSelection()).getFirstElement();
					if (type == null) {
						MessageDialog.openInformation(getShell(), "Type de visualisations", "Choisissez un type de visualisations.");
						return;
					}
					
					// The helper is built from the chosen server's URL, login and password. The
					// fetch is keyed by the type's getType() value.
					D4CHelper helper = new D4CHelper(server.getUrl(), null, server.getLogin(), server.getPassword());
					HashMap<String, HashMap<String, List<D4CItem>>> items = helper.getVisualizations(type.getType());
					
					List<D4CItem> visus = buildItems(items);
					
					listVisus.setInput(visus);
				} catch (Exception ex) {
					ex.printStackTrace();
					// A failed fetch shows the exception message in an error dialog and leaves the
					// table's previous rows in place.
					MessageDialog.openError(getShell(), "Erreurs de récupération", ex.getMessage());
				}
				
			}
			
			// Flattens the two-level map into one list. For example, {A:{x:[v1,v2]}, B:{y:[v3]}}
			// gives [v1,v2,v3], in the HashMap's iteration order. Null entries at either level are
			// skipped, and a null map gives an empty list.
			private List<D4CItem> buildItems(HashMap<String, HashMap<String, List<D4CItem>>> items){
				List<D4CItem> visus = new ArrayList<>();
				if (items != null) {
					for (String orga : items.keySet()) {
						HashMap<String, List<D4CItem>> itemsByOrga = items.get(orga);
						if (itemsByOrga != null) {
							for (String dataset : itemsByOrga.keySet()) {
								List<D4CItem> itemsByDataset = itemsByOrga.get(dataset);
								if (itemsByDataset != null) {
									visus.addAll(itemsByDataset);
								}
							}
						}
					}
				} else {
					return visus;
				}
				
				return visus;
			}
		});
		
		listVisus = new TableViewer(groupD4C, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 6, 2);
		// Setting both the minimum height and the height hint to 250 fixes the table's height at
		// 250 pixels whatever the number of rows.
		gridData.minimumHeight = 250;
		gridData.heightHint = 250;
		listVisus.getControl().setLayoutData (gridData);
		
		listVisus.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public Object[] getElements(Object inputElement) {
				// The only input ever set is the list from the load button, so this cast holds.
				List<D4CItem> l = (List) inputElement;
				return l.toArray(new D4CItem[l.size()]);
			}
			
			@Override
			public void dispose() {
				
			}
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				
			}
		});
		
		// Three columns show each item's name, dataset name and organisation.
		TableViewerColumn name = new TableViewerColumn(listVisus, SWT.NONE);
		name.getColumn().setText("Nom");
		name.getColumn().setWidth(250);
		name.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((D4CItem) element).getName();
			}
		});

		TableViewerColumn dataset = new TableViewerColumn(listVisus, SWT.NONE);
		dataset.getColumn().setText("Jeu de données");
		dataset.getColumn().setWidth(250);
		dataset.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((D4CItem) element).getDatasetName();
			}
		});
		
		TableViewerColumn organisation = new TableViewerColumn(listVisus, SWT.NONE);
		organisation.getColumn().setText("Organisation");
		organisation.getColumn().setWidth(200);
		organisation.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((D4CItem) element).getOrganization();
			}
		});
		
		listVisus.getTable().setLayoutData(gridData);
		listVisus.getTable().setHeaderVisible(true);
		listVisus.getTable().setLinesVisible(true);

		listVisus.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Picks the URL according to the item's subclass. An empty selection or any other
				// subclass gives "", which clears the field but does not clear the stored
				// property, because listenerWidget ignores empty text.
				D4CItem item = (D4CItem) ((IStructuredSelection) listVisus.getSelection()).getFirstElement();
				
				String widgetUrl = "";
				if (item instanceof D4CItemMap) {
					widgetUrl = ((D4CItemMap) item).getUrl();
				} else if(item instanceof D4CItemTable) {
					widgetUrl = ((D4CItemTable) item).getUrl();
				} else if (item instanceof D4CItemVisualization) {
					widgetUrl = ((D4CItemVisualization) item).getUrl();
				}
				
				txtWidgetUrl.setText(widgetUrl);
			}
		});
		
		Label lblWidgetUrl = new Label(groupD4C, SWT.NONE);
		lblWidgetUrl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		lblWidgetUrl.setText("Widget Url");

		txtWidgetUrl = new Text(groupD4C, SWT.BORDER);
		txtWidgetUrl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
		txtWidgetUrl.addModifyListener(listenerWidget);
		
		/*
		 * Paramètres de Gotenberg
		 */
		Group groupGotenberg = new Group(mainComposite, SWT.NONE);
		groupGotenberg.setText("Options pour les exports hors HTML");
		groupGotenberg.setLayout(new GridLayout());
		groupGotenberg.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		Label lblGotenbergDelay = new Label(groupGotenberg, SWT.NONE);
		lblGotenbergDelay.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		lblGotenbergDelay.setText("Délai de chargement pour Gotenberg (augmenter le délai si tout les élements ne sont pas correctement affichés)");

		txtDelay = new Text(groupGotenberg, SWT.BORDER);
		txtDelay.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		txtDelay.addModifyListener(listenerDelay);
		txtDelay.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				// e.text is only the inserted fragment, not the whole field. Typing "5" or pasting
				// "-12" is allowed, "a" or "1.5" is rejected, and deletions (empty text) always
				// pass.
				e.doit = e.text.matches("-?\\d*");
				
			}
		});
		
		// setControl must come before initValues, whose setText calls fire listeners that reach
		// getWizard().getContainer().
		setControl(mainComposite);

		/*
		 * Fill the servers on load
		 */
		fill();

		/*
		 * show current UI
		 */
		updateUi(IframeType.IFRAME);

		/*
		 * initValues
		 */
		initValues();
	}

	/**
	 * Reloads the server list through the manager. A load failure is only printed, and the combo
	 * then shows whatever list the manager holds.
	 */
	private void fill() {

		try {
			D4CServerManager.getInstance().load();
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<D4CServer> servers = D4CServerManager.getInstance().getServers();
		cbServers.setInput(servers);
	}

	/**
	 * Hiding a group alone would still reserve its space in the GridLayout. Setting its width and
	 * height hints to 0 shrinks it, and SWT.DEFAULT restores its computed size. For example,
	 * IFRAME gives the D4C group hints of 0×0, and layout() then applies the new hints.
	 */
	private void updateUi(IframeType type) {

		groupIframe.setVisible(type == IframeType.IFRAME);
		groupD4C.setVisible(type == IframeType.D4C);

		GridData gridDataIframe = (GridData) groupIframe.getLayoutData();
		GridData gridDataD4C = (GridData) groupD4C.getLayoutData();

		if (type == IframeType.IFRAME) {
			gridDataIframe.widthHint = SWT.DEFAULT;
			gridDataIframe.heightHint = SWT.DEFAULT;
			gridDataD4C.widthHint = 0;
			gridDataD4C.heightHint = 0;
		} else {
			gridDataIframe.widthHint = 0;
			gridDataIframe.heightHint = 0;
			gridDataD4C.widthHint = SWT.DEFAULT;
			gridDataD4C.heightHint = SWT.DEFAULT;
		}

		mainComposite.layout();
	}

	/**
	 * Restores the saved state. With no item, or a missing or unknown type, the page defaults to
	 * D4C and neither URL field is filled. A saved URL goes into the field that matches the saved
	 * type, and the setText call fires that field's listener, which writes the same value back.
	 */
	private void initValues() {

		IframeType iframeType = IframeType.D4C;

		if (item != null) {
			String type = item.getPropertyString("type");
			String url = item.getPropertyString("iframeUrl");

			if (type != null && type.equals(IframeType.D4C.toString())) {
				iframeType = IframeType.D4C;
				
				if (url != null) {
					txtWidgetUrl.setText(url);
				}

			} else if (type != null && type.equals(IframeType.IFRAME.toString())) {
				iframeType = IframeType.IFRAME;
				if (url != null) {
					txtIframeUrl.setText(url);
				}
			}
			
			if (item.getPropertyString("delay") != null) {
				txtDelay.setText(item.getPropertyString("delay"));
			}

		}

		// StructuredViewer.setSelection notifies the selection listeners, so this also stores
		// "type" on the item and calls updateUi, even when the type was absent before.
		comboType.setSelection(new StructuredSelection(iframeType));
		updateUi(iframeType);
	}

	/**
	 * Returns true when either URL field has text, whichever group is currently shown.
	 */
	@Override
	public boolean isPageComplete() {
		if ((txtIframeUrl.getText() != null && !txtIframeUrl.getText().equalsIgnoreCase("")) || (txtWidgetUrl.getText() != null && !txtWidgetUrl.getText().equalsIgnoreCase(""))) {
			return true;
		}

		return false;
	}

	/**
	 * Only non-empty text is stored, so clearing the field keeps the previous "delay" value. Every
	 * change refreshes the wizard buttons.
	 */
	private ModifyListener listenerDelay = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (txtDelay.getText() != null && !txtDelay.getText().equalsIgnoreCase("")) {
				item.setProperty("delay", txtDelay.getText());
			}
			getWizard().getContainer().updateButtons();
		}
	};
	
	/**
	 * Follows the same rule for the plain URL: empty text leaves the stored "iframeUrl" untouched.
	 */
	private ModifyListener listenerIframe = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (txtIframeUrl.getText() != null && !txtIframeUrl.getText().equalsIgnoreCase("")) {
				item.setProperty("iframeUrl", txtIframeUrl.getText());
			}
			getWizard().getContainer().updateButtons();
		}
	};

	/**
	 * Writes the same "iframeUrl" property as listenerIframe, so the last non-empty edit in either
	 * field wins.
	 */
	private ModifyListener listenerWidget = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (txtWidgetUrl.getText() != null && !txtWidgetUrl.getText().equalsIgnoreCase("")) {
				item.setProperty("iframeUrl", txtWidgetUrl.getText());
			}
			getWizard().getContainer().updateButtons();
		}
	};
	
}
