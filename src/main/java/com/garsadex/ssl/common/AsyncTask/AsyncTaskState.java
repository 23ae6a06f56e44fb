package com.garsadex.ssl.common.AsyncTask;

/**
 * 异步任务当前所处状态
 */
public enum AsyncTaskState
{

    /**
     * AsyncTask的预执行接口被触发时的状态
     */
    TASK_PRE_EXECUTED,

    /**
     * AsyncTask的doInBackground接口被触发时的状态
     */
    TASK_STARTED,

    /**
     * AsyncTask的onPostExecute接口触发时的状态
     */
    TASK_FINISHED;
}
