/*
 * Serializable holder of a branching flag and its rule list.
 */
package com.thread.TURBO.helper

import com.thread.TURBO.model.TaskModel
import java.io.Serializable

 data class BranchingData (val advanceBranching:Boolean,val branchingRules:List<TaskModel.RecursiveRules>):Serializable
