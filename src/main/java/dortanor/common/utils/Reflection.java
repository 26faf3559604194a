package dortanor.common.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class Reflection {

    /**
    * Generic dynamic invocation of a method of a class.
    * Note that the target of the method must be public
    * @param	className				name of the class to invoke
    * @param	methodName			name of hte method to invoke
    * @param	methodParamTypes		array of the parameter classes (assume the invoked
    * 							method accept parameters of classes, e.g. Long, String, Integer....)
    * @param	methodParamValues		list of value to be passed to the invoked constructor and/or method
    */
   public static void dynamicInvokeMethod(String className, String methodName, String[] methodParamTypes, String[] methodParamValues)
   throws Exception {

   	try {
   		/* 1.	create an instance of the class with the string name of the class,
   		*		assumed that this class has a 'no argument' constructor
   		*/
   		Class cls = Class.forName(className);					// create the class
   		// Requires a public no-argument constructor on the target class.
   		Object clsObj = cls.getConstructor(null).newInstance(null); // create a 'no argument' constructor

   		/* 2.	Find the proper method
   		*/
   		Class methodParamClasses[] = new Class[methodParamTypes.length];
   		// Each type name is loaded by name, so primitives such as "int" are not accepted.
   		for (int i=0; i<methodParamTypes.length; i++)
   			methodParamClasses[i] = Class.forName(methodParamTypes[i]);

       	// get the desired method with the given parameters
   		Method method = cls.getMethod(methodName, methodParamClasses);

   		/* 3.	assume that the method parameters have constructor which accept
   		*		a single string as the constructor value(e.g. Integer, String, Long...)
   		*/

   		Class constParam[] = new Class[1]; constParam[0] = Class.forName("java.lang.String");
   		Object invocationParams[] = new Object[methodParamValues.length];
   		Object initArgs[] = new Object[1];
   		for (int i=0; i<methodParamValues.length; i++) {
   			Constructor constructor = methodParamClasses[i].getConstructor(constParam);
   			initArgs[0] = methodParamValues[i];
   			invocationParams[i] = constructor.newInstance(initArgs);
   		}
   		method.invoke(clsObj, invocationParams);
   	} catch (Exception e) {
   	    throw e;
   	}
   }

    public void demo1(String text,Integer number){
        System.out.println("Success :)");
        System.out.println(text + " , " + number.intValue());
    }

    /**
     * Sample run calling demo1 with "kuku" and 10.
     */
    public static void main(String[] args) {
        String inputClassName = "dortanor.common.utils.Reflection";
        String inputMethodName = "demo1";
        String[] inputMethodParamTypes = new String[2];
        inputMethodParamTypes[0] = "java.lang.String";
        inputMethodParamTypes[1] = "java.lang.Integer";
        String[] inputMethodParamValues = new String[2];
        inputMethodParamValues[0] = "kuku";
        inputMethodParamValues[1] = "10";

        try {
            dynamicInvokeMethod(inputClassName,inputMethodName,inputMethodParamTypes,inputMethodParamValues);
            System.out.println("Finished !!!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
