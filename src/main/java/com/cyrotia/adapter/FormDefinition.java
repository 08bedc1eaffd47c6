/*
 * Describes a named form as an ordered list of steps.
 */
package com.cyrotia.adapter;

import java.util.Iterator;
import java.util.List;

public class FormDefinition {
   public String formName;
   public String formNote;
   public String formTitle;
   public List<FormStep> steps;

   /**
    * Linear search that returns the first step whose name equals stepName, or null when the
    * definition, its steps or stepName is null, or when no step matches.
    */
   public static FormStep findStep(FormDefinition definition, String stepName) {
      if (definition != null && definition.steps != null && stepName != null) {
         Iterator iterator = definition.steps.iterator();

         FormStep step;
         do {
            if (!iterator.hasNext()) {
               return null;
            }

            step = (FormStep)iterator.next();
         } while(!stepName.equals(step.name));

         return step;
      } else {
         return null;
      }
   }
}
