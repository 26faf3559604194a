/*
 * Represents a job: an ActionKey naming the action, an ordered list of Instruction objects and a
 * list of Output objects. toOSH writes all three into a holder of class job; the ObjectStateHolder
 * constructor reverses this, requiring job_actionkey and rebuilding each instruction by loading
 * the class named in its instruction_class attribute and invoking its public constructor that
 * takes an ObjectStateHolder. Instructions that cannot be built are logged and dropped, so a
 * rebuilt job may hold fewer instructions than its source holder. clone copies the lists and their
 * elements but keeps the same ActionKey.
 */
package dortanor.common.system.types.job;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

public final class Job implements Cloneable {
	private static final Category cat = Category.getInstance(Job.class);

	protected ActionKey actionKey = new ActionKey();

	protected Vector instructionVector = new Vector();

	protected Vector outputVector = new Vector();

	private static final ObjectLayout objectLayout = new ObjectLayout();
	static {
		prepareLayouts();
	}

	/**
	 * Composes nested layouts with dotted prefixes; for example the Instruction entry
	 * instruction_input.input_name becomes job_instructions.instruction_input.input_name.
	 */
	private static void prepareLayouts() {
		ObjectLayout layout = Instruction.getLayout();
		Iterator iter = layout.iterator();
		while (iter.hasNext()) {
			String attrName = (String) iter.next();
			objectLayout.add("job_instructions." + attrName);
		}

		layout = ActionKey.getLayout();
		iter = layout.iterator();
		while (iter.hasNext()) {
			String attrName = (String) iter.next();
			objectLayout.add("job_actionkey." + attrName);
		}

		layout = Output.getLayout();
		iter = layout.iterator();
		while (iter.hasNext()) {
			String attrName = (String) iter.next();
			objectLayout.add("job_output." + attrName);
		}
	}

	public static ObjectLayout getLayout() {
		return objectLayout;
	}

	public Job() {
	}

	public Job(ObjectStateHolder jobSH) throws DortanorException {
		init(jobSH);
	}

	private void init(ObjectStateHolder actionSH) throws DortanorException {
		checkValidity(actionSH);
		AttributeStateHolder attrSH = actionSH.getAttribute("job_actionkey");

		// No null check is needed here because checkValidity has already rejected holders without
		// job_actionkey.
		this.actionKey = new ActionKey(
				(ObjectStateHolder) attrSH.getValue());
		attrSH = actionSH.getAttribute("job_instructions");
		if (attrSH != null) {
			ObjectStateHolderVector actionInstructionSHV = (ObjectStateHolderVector) attrSH
					.getValue();
			// Collections.sort needs the elements to be mutually comparable, otherwise it throws
			// ClassCastException, which is not caught here and ends init before any instruction is
			// built.
			Collections.sort(actionInstructionSHV.valuesAsList());
			for (int index = 0; index < actionInstructionSHV.size(); index++) {
				ObjectStateHolder instructionSH = actionInstructionSHV
						.get(index);
				// Each instruction holder must carry instruction_class; this lookup sits outside
				// the try, so its failure ends init rather than skipping the entry.
				String className = (String) instructionSH.getAttribute(
						"instruction_class").getValue();
				try {
					// each instruction class is built through its ObjectStateHolder constructor
					Class instructionClass = Class.forName(className, false,
							Job.class.getClassLoader());
					// The class is loaded with initialisation off and checked against Instruction
					// before any constructor is looked up, so a name that is not an Instruction
					// subclass fails here and is never instantiated.
					if (!Instruction.class.isAssignableFrom(instructionClass)) {
						throw new DortanorException("Not an instruction class: "
								+ className);
					}
					// Needs a public constructor taking exactly an ObjectStateHolder; the
					// parameter class is loaded once and cached in objectStateHolderClass.
					Constructor instructionConstructor = instructionClass
							.getConstructor(
									new Class[] { objectStateHolderClass == null ? objectStateHolderClass = loadClass("dortanor.common.system.types.ObjectStateHolder")
											: objectStateHolderClass });
					Instruction instruction = (Instruction) instructionConstructor
							.newInstance(new Object[] { instructionSH });
					addInstruction(instruction);
				} catch (Exception e) {
					// Any exception, such as a missing class, a wrong type or one thrown by the
					// constructor, is logged with the holder's XML and the loop continues with the
					// next instruction.
					cat.error("Failed to build instruction from "
							+ instructionSH.toXmlString(), e);
				}
			}
		}
		attrSH = actionSH.getAttribute("job_output");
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

	private static void checkValidity(ObjectStateHolder jobSH)
			throws DortanorException {
		// A holder of another class or without job_actionkey is rejected before anything is built.
		if (!jobSH.getObjectClass().equals("job")) {
			throw new DortanorException("Wrong className: "
					+ jobSH.getObjectClass());
		}
		if (jobSH.getAttribute("job_actionkey") == null) {
			throw new DortanorException("Missing must attribute: "
					+ "job_actionkey");
		}
	}

	public ActionKey getActionKey() {
		return actionKey;
	}

	public void setActionKey(String provider, String name, Boolean isInternal)
			throws DortanorException {
		this.actionKey = new ActionKey(provider, name);
		this.actionKey.setIsInternal(isInternal);
	}

	/**
	 * Builds a fresh ActionKey from the argument's provider, name and internal flag instead of
	 * storing the argument, so later changes to the passed key do not reach this job.
	 */
	public void setActionKey(ActionKey actionKey) throws DortanorException {
		this.actionKey = new ActionKey(actionKey.getProvider(), actionKey
				.getName());
		this.actionKey.setIsInternal(actionKey.getIsInternal());
	}

	public Vector getInstructionVector() {
		return instructionVector;
	}

	/**
	 * Copies the vector only; the Instruction objects are shared with the caller.
	 */
	public void setInstructionVector(Vector instructionVector) {
		this.instructionVector = (Vector) instructionVector.clone();
	}

	public void addInstruction(Instruction instruction) {
		instructionVector.add(instruction);
	}

	public Vector getOutputVector() {
		return outputVector;
	}

	public void setOutputVector(Vector outputVector) {
		this.outputVector = (Vector) outputVector.clone();
	}

	public void addOutput(Output output) {
		outputVector.add(output);
	}

	public String toXmlString() {
		return toOSH().toXmlString();
	}

	public ObjectStateHolder toOSH() {
		ObjectStateHolder jobSH = new ObjectStateHolder("job", 4);
		try {
			// The sub-holders are set in the order key, instructions, outputs; a failure at any
			// step is logged and the remaining steps are skipped.
			jobSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
					"job_actionkey", getActionKey().toOSH()));

			ObjectStateHolderVector oshv = new ObjectStateHolderVector();
			for (int index = 0; index < getInstructionVector().size(); index++) {
				Instruction instruction = (Instruction) getInstructionVector()
						.get(index);
				ObjectStateHolder osh = instruction.toOSH();
				oshv.add(osh);
			}
			jobSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
					"job_instructions", oshv, 14,
					"instruction"));

			oshv = new ObjectStateHolderVector();
			for (int index = 0; index < getOutputVector().size(); index++) {
				Output output = (Output) getOutputVector().get(index);
				ObjectStateHolder osh = output.toOSH();
				oshv.add(osh);
			}
			jobSH.setAttribute(AttributeSHFactory.createAttributeStateHolder(
					"job_output", oshv, 14,
					"output"));
		} catch (DortanorException ex) {
			cat.error("Job toOSH() failed", ex);
		}

		return jobSH;
	}

	public final Object clone() {
		Job cloneClass = null;
		try {
			cloneClass = (Job) super.clone();
			// super.clone copies field references, so fresh vectors are filled with cloned
			// elements; actionKey is not replaced and stays shared with the original.
			cloneClass.instructionVector = new Vector();
			for (int index = 0; index < getInstructionVector().size(); index++) {
				Instruction instruction = (Instruction) getInstructionVector()
						.get(index);
				cloneClass.instructionVector.add(instruction.clone());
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
	 * cached ObjectStateHolder class, loaded on first use
	 */
	static Class objectStateHolderClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the call
	 * can sit inside the constructor lookup expression.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
