package com.obvera.teacher.data

import com.obvera.commonui.network.bean.StudentRt
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * 考试学生
 */
internal class ExamStudentListType : TypeToken<ArrayList<StudentRt>>()
