/*
 * Launch entry passing command-line arguments to UsageEditor.startApplication.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

public class UsageEditorStarter {

	public static void main(String[] args) {
		UsageEditor.startApplication(args);
	}
	
}
