/*
 * Wraps a ScheduleEditor in a window-modal stage owned by the given window. The editor is built
 * once in the constructor. Each show call loads a schedule into it, labels the chart's y axis with
 * an average-gain caption, and blocks until the stage is closed.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Schedule;

import java.io.IOException;

import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class ScheduleEditorDialog {

    private ScheduleEditor scheduleEditor;
    private Stage stage;

    public ScheduleEditorDialog(Window window) throws IOException {
        stage = new Stage();
        stage.initOwner(window);
        stage.initModality(Modality.WINDOW_MODAL);
        stage.getIcons().add(UsageEditorGuiUtils.LOGO);

        scheduleEditor = new ScheduleEditor(window);
        Scene scene = new Scene(scheduleEditor.getParent());
        stage.setScene(scene);
    }

    public void show(Schedule schedule) {
        scheduleEditor.updateValues(schedule, "Average gain (W/m\u00b2)");
        stage.showAndWait();
    }

}
