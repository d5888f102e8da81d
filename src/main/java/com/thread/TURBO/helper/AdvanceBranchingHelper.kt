/*
 * Branching helpers: collect skip targets for answer values from rules, test whether a step is a
 * filled number or text question via a key-to-type-name map, and turn an array answer into an
 * ascending Int array.
 */
package com.thread.TURBO.helper

import org.talberia.backbone.step.QuestionStep
import org.talberia.backbone.step.Step
import java.util.Arrays
import java.util.Queue

object AdvanceBranchingHelper {


    fun collectSkipTargets(
        recursiveBranchingSteps: Queue<String>,
        recursiveStepRules: BranchingData,
        valueAnswerArray: Array<Int>
    ): Queue<String> {

        // Adds targets into the passed queue and returns that same queue; per value only the first
        // rule whose first value matches counts, e.g. answers [2,5] add the [2] rule's targets,
        // then the [5] rule's.
        for(value in valueAnswerArray) {
            for (rule in recursiveStepRules.branchingRules) {
                if (value == rule.value[0]) {
                    recursiveBranchingSteps.addAll(rule.skipTo)

                    break
                }
            }
        }
        return recursiveBranchingSteps
    }



   public enum class TYPES {
        TEXT,DECIMAL,INTEGER
    }

    fun isNumberQuestion(step:Step?,key:String?,typeMap:Map<String,String>):Boolean
    {
        println(TYPES.INTEGER.toString())
        var result = false;
        if(step!=null&&key!=null) {

            var ans = typeMap.get(key);
            // A missing key gives null, which matches neither type name.
            var isInteger = ans.equals(TYPES.INTEGER.toString(),ignoreCase = true)
            var isDecimal = ans.equals(TYPES.DECIMAL.toString(),ignoreCase = true)
            result = isInteger or isDecimal
            // The cast throws if a matching step is not a QuestionStep.
            if(result&&!(step as QuestionStep).isDataFilled) // even when its a number question check if the answer is filled
                result = false
        }
        return result;

    }

    fun isTextQuestion(step:Step?,key:String?,typeMap:Map<String,String>):Boolean
    {
        println(TYPES.TEXT.toString())
        var result = false;
        if(step!=null&&key!=null) {

            var ans = typeMap.get(key)
            var isText = ans.equals(TYPES.TEXT.toString(),ignoreCase = true)
            result = isText
            if(result&&!(step as QuestionStep).isDataFilled) // even when its a text question check if the answer is filled
                result = false
        }
        return result;

    }

    fun toSortedIntegerArray(answer: Any): Array<Int>? {
        return if (answer is Array<*>) {
            // Non-Int elements make the copy throw; non-arrays give null.
            Arrays.copyOf(
                answer,
                answer.size,
                Array<Int>::class.java
            ).also { Arrays.sort(it) }
        } else null
    }



}
