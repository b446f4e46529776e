package kd.fi.dcm.common.task;

/**
 * @description 任务执行结果
 */
public class TaskResult {
}
