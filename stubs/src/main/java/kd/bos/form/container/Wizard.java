// Stand-in for the host platform: wizard (steps) control; the current step map is recorded as controlState(key, "currentStep").
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.WizardStepsListener;

public class Wizard extends Container {
    private final List<WizardStepsListener> stepsListeners = new ArrayList<>();

    public void addWizardStepsListener(WizardStepsListener l) { stepsListeners.add(l); }
    public List<WizardStepsListener> getWizardStepsListeners() { return stepsListeners; }
    public void setWizardCurrentStep(Map<String, Object> currentStep) { view.state(key, "currentStep", currentStep); }
}
