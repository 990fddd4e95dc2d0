// Stand-in for the host platform: listener of wizard step changes.
package kd.bos.form.control.events;

public interface WizardStepsListener {
    void update(StepEvent e);
}
