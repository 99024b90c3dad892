package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * Stand-in for the host platform's button metadata.
 */
public class ButtonAp extends ControlAp<ButtonAp> {
}
