/*
 * Abstract base for job instructions, holding ordered lists of Input and Output objects that
 * subclasses fill. toOSH turns each list into a vector of child holders and records the runtime
 * class name as instruction_class, which Job later uses to rebuild the right subclass. init reads
 * the two lists back from such a holder and is meant to be called from subclass code. clone copies
 * both lists element by element so the copy can be edited apart from the original.
 */
package dortanor.common.system.types.job;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

public abstract class Instruction implements Cloneable {
	static final Category cat = Category.getInstance(Instruction.class);

	protected Vector inputVector = new Vector();

	protected Vector outputVector = new Vector();

	private static final ObjectLayout objectLayout = new ObjectLayout();
	static {
		prepareLayouts();
	}

	/**
	 * Builds the flattened layout by prefixing each Input and Output attribute name, giving
	 * instruction_class, instruction_input.input_name, instruction_input.input_source and
	 * instruction_output.output_name; calling Input.getLayout and Output.getLayout here runs their
	 * static initialisers first.
	 */
	private static void prepareLayouts() {
		objectLayout.add("instruction_class");
		ObjectLayout layout = Input.getLayout();
		Iterator iter = layout.iterator();
		while (iter.hasNext()) {
			String attrName = (String) iter.next();
			objectLayout.add("instruction_input." + attrName);
		}

		layout = Output.getLayout();
		iter = layout.iterator();
		while (iter.hasNext()) {
			String attrName = (String) iter.next();
			objectLayout.add("instruction_output." + attrName);
		}
	}

	public static ObjectLayout getLayout() {
		return objectLayout;
	}

	/**
	 * Returns the live vector, so callers that modify it change this instruction.
	 */
	public final Vector getInputVector() {
		return inputVector;
	}

	/**
	 * Copies only the vector; the Input objects inside are shared with the caller's vector.
	 */
	public final void setInputVector(Vector inputVector) {
		this.inputVector = (Vector) inputVector.clone();
	}

	public final void addInput(Input input) {
		inputVector.add(input);
	}

	public final Vector getOutputVector() {
		return outputVector;
	}

	public final void setOutputVector(Vector outputVector) {
		this.outputVector = (Vector) outputVector.clone();
	}

	public final void addOutput(Output output) {
		outputVector.add(output);
	}

	public ObjectStateHolder toOSH() {
		ObjectStateHolder actionInstructionSH = new ObjectStateHolder(
				"instruction", 4);
		try {
			ObjectStateHolderVector oshv = new ObjectStateHolderVector();
			for (int index = 0; index < getInputVector().size(); index++) {
				Input input = (Input) getInputVector().get(index);
				ObjectStateHolder osh = input.toOSH();
				oshv.add(osh);
			}
			actionInstructionSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("instruction_input", oshv,
							14, "input"));

			oshv = new ObjectStateHolderVector();
			for (int index = 0; index < getOutputVector().size(); index++) {
				Output output = (Output) getOutputVector().get(index);
				ObjectStateHolder osh = output.toOSH();
				oshv.add(osh);
			}
			actionInstructionSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("instruction_output", oshv,
							14, "output"));

			// Stores the concrete subclass name, which Job.init loads by reflection to rebuild
			// this instruction.
			actionInstructionSH.setAttribute(AttributeSHFactory
					.createAttributeStateHolder("instruction_class",
							this.getClass().getName()));

		} catch (DortanorException ex) {
			// Logged rather than thrown, so callers get the holder with whatever was set before
			// the failure.
			cat.error("ActionInstruction toOSH() failed", ex);
		}
		return actionInstructionSH;
	}

	public final String toXmlString() {
		return toOSH().toXmlString();
	}

	public Object clone() {
		Instruction cloneClass = null;
		try {
			cloneClass = (Instruction) super.clone();
			// Replacing the vectors matters: super.clone copies references only, so without this
			// the clone and the original would share the same lists.
			cloneClass.inputVector = new Vector();
			for (int index = 0; index < getInputVector().size(); index++) {
				Input input = (Input) getInputVector().get(index);
				cloneClass.inputVector.add(input.clone());
			}
			cloneClass.outputVector = new Vector();
			for (int index = 0; index < getOutputVector().size(); index++) {
				Output output = (Output) getOutputVector().get(index);
				cloneClass.outputVector.add(output.clone());
			}
		} catch (Exception ex) {
		}
		return cloneClass;
	}

	/**
	 * Appends to the existing vectors instead of replacing them, so calling it twice on one object
	 * duplicates every input and output; an Input or Output holder of the wrong class stops the
	 * loop with an exception.
	 */
	protected void init(ObjectStateHolder instructionSH)
			throws DortanorException {
		AttributeStateHolder attrSH = instructionSH
				.getAttribute("instruction_input");
		if (attrSH != null) {
			ObjectStateHolderVector inputSHV = (ObjectStateHolderVector) attrSH
					.getValue();
			for (int index = 0; index < inputSHV.size(); index++) {
				ObjectStateHolder inputSH = inputSHV.get(index);
				Input input = new Input(inputSH);
				addInput(input);
			}
		}

		attrSH = instructionSH.getAttribute("instruction_output");
		if (attrSH != null) {
			ObjectStateHolderVector outputSHV = (ObjectStateHolderVector) attrSH
					.getValue();
			for (int index = 0; index < outputSHV.size(); index++) {
				ObjectStateHolder outputSH = outputSHV.get(index);
				Output output = new Output(outputSH);
				addOutput(output);
			}
		}
	}
}
