package com.lanvora.calculator.a;

/**
 * One row of the history table. Fields mirror the EQUATION, RESULT, REMARK and DATETIME columns,
 * all kept as text.
 */
public class HistoryRecord {
    private String equation;
    private String result;
    private String remark;
    /**
     * Stored as text. HistoryDao.currentDateTime produces the form "yyyy-MM-dd HH:mm:ss".
     */
    private String datetime;
    /**
     * @return 计算公式
     */
    public String getEquation() {
        return equation;
    }
    /**
     * @param equation 设置计算公式
     */
    public void setEquation(String equation) {
        this.equation = equation;
    }
    /**
     * @return 保存日期
     */
    public String getDatetime() {
        return datetime;
    }
    /**
     * @param datetime 设置保存日期
     */
    public void setDatetime(String datetime) {
        this.datetime =  datetime;
    }
    /**
     * @return  历史记录计算结果
     */
    public String getResult() {
        return result;
    }
    /**
     * @param result 设置历史记录计算结果
     */
    public void setResult(String result) {
        this.result = result;
    }
    /**
     * @return 备注
     */
    public String getRemark() {
        return remark;
    }
    /**
     * @param remark 设置备注
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
