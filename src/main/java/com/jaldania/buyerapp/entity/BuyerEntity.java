/*
 * Holds one buyer's profile as a plain mutable bean, with no validation, trimming, defaults or
 * conversion. Each field has a getter and a setter that read or write it directly. String fields
 * stay null until set, while the six float amounts and account_State start at 0. No member links
 * one field to another, so keeping related values consistent, such as the bank or receiver groups,
 * is up to whatever code fills the object. toString is the only method that reads all of them.
 */
package com.jaldania.buyerapp.entity;

/**
 * 采买类用户基本资料
 */
public class BuyerEntity {

    /**
     * Held as a String, so the identifier comes back exactly as it was set, including null or an
     * empty string; nothing here checks that it is non-empty.
     */
    private String user_ID;
    /**
     * user_Level, user_QQ and wangwang_ID are free text too. user_Level and vip_level are separate
     * fields, and the class never keeps them in step.
     */
    private String user_Level;
    private String user_QQ;
    private String wangwang_ID;
    /**
     * The four amounts from here down are float, a binary type with about seven significant
     * digits. Cent values are not stored exactly, and totals built by repeated addition can drift,
     * so callers needing exact money arithmetic must convert before summing.
     */
    private float benjinleiji;
    private float benjinyue;
    private float yongjinleiji;
    private float yongjinjine;
    /**
     * The two today_* amounts are plain stored values like the others. The class never resets
     * them, so how current they are depends only on when a setter last ran.
     */
    private float today_spread_income;
    private float today_task_income;
    /**
     * Identity card values are Strings, so leading zeros or a trailing letter survive unchanged;
     * toString prints both in full.
     */
    private String ID_Card_Name;
    private String ID_Card_Number;
    private String vip_level;
    /**
     * The alipay_* and bank_* groups are independent Strings with no format check. A filled
     * bank_Account_No says nothing about whether bank_Name or the other bank fields are set.
     */
    private String alipay_Name;
    private String alipay_Account_No;
    private String bank_Name;
    private String bank_Province;
    private String bank_City;
    private String bank_Full_Name;
    private String bank_User_Name;
    private String bank_Account_No;
    /**
     * Every receiver field is a String, including receiver_Age. A caller that needs the age as a
     * number has to parse it and handle null or non-digit text itself.
     */
    private String receiver_Name;
    private String receiver_Phonenumber;
    private String receiver_Address;
    private String receiver_Province;
    private String receiver_City;
    private String receiver_Country;
    private String receiver_Gender;
    private String receiver_Age;


    /**
     * A String flag rather than a boolean; this class fixes no set of allowed values, so callers
     * compare the text themselves.
     */
    private String huabei_whether;

    /**
     * A primitive int, so an object whose state was never set reports 0 and cannot be told apart
     * from one explicitly set to 0.
     */
    private int account_State;

    /**
     * tasks_Allow and scan_Allow are String flags like huabei_whether: any text, or null, is
     * stored as given.
     */
    private String tasks_Allow;
    private String scan_Allow;

    /**
     * One combined String; the class neither builds it from receiver_Name and receiver_Phonenumber
     * nor splits it.
     */
    private String user_NameAndPhonenumber;
    private String remark;
    private String notice_last;
    /**
     * Kept as text. A dotted value such as "1.2.10" can be ordered against another with
     * VersionComparer.compareVersions, which needs both arguments to be non-null.
     */
    private String version;

    public String getTasks_Allow() {
        return tasks_Allow;
    }

    public void setTasks_Allow(String tasks_Allow) {
        this.tasks_Allow = tasks_Allow;
    }

    public String getScan_Allow() {
        return scan_Allow;
    }

    public void setScan_Allow(String scan_Allow) {
        this.scan_Allow = scan_Allow;
    }

    public String getUser_NameAndPhonenumber() {
        return user_NameAndPhonenumber;
    }

    public void setUser_NameAndPhonenumber(String user_NameAndPhonenumber) {
        this.user_NameAndPhonenumber = user_NameAndPhonenumber;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNotice_last() {
        return notice_last;
    }

    public void setNotice_last(String notice_last) {
        this.notice_last = notice_last;
    }

    public String getUser_ID() {
        return user_ID;
    }

    public void setUser_ID(String user_ID) {
        this.user_ID = user_ID;
    }

    public String getUser_Level() {
        return user_Level;
    }

    public void setUser_Level(String user_Level) {
        this.user_Level = user_Level;
    }

    public String getUser_QQ() {
        return user_QQ;
    }

    public void setUser_QQ(String user_QQ) {
        this.user_QQ = user_QQ;
    }

    public String getWangwang_ID() {
        return wangwang_ID;
    }

    public void setWangwang_ID(String wangwang_ID) {
        this.wangwang_ID = wangwang_ID;
    }

    public float getBenjinleiji() {
        return benjinleiji;
    }

    public void setBenjinleiji(float benjinleiji) {
        this.benjinleiji = benjinleiji;
    }

    public float getBenjinyue() {
        return benjinyue;
    }

    public void setBenjinyue(float benjinyue) {
        this.benjinyue = benjinyue;
    }

    public float getYongjinleiji() {
        return yongjinleiji;
    }

    public void setYongjinleiji(float yongjinleiji) {
        this.yongjinleiji = yongjinleiji;
    }

    public float getYongjinjine() {
        return yongjinjine;
    }

    public void setYongjinjine(float yongjinjine) {
        this.yongjinjine = yongjinjine;
    }

    public float getToday_spread_income() {
        return today_spread_income;
    }

    public void setToday_spread_income(float today_spread_income) {
        this.today_spread_income = today_spread_income;
    }

    public float getToday_task_income() {
        return today_task_income;
    }

    public void setToday_task_income(float today_task_income) {
        this.today_task_income = today_task_income;
    }

    public String getID_Card_Name() {
        return ID_Card_Name;
    }

    public void setID_Card_Name(String ID_Card_Name) {
        this.ID_Card_Name = ID_Card_Name;
    }

    public String getID_Card_Number() {
        return ID_Card_Number;
    }

    public void setID_Card_Number(String ID_Card_Number) {
        this.ID_Card_Number = ID_Card_Number;
    }

    public String getAlipay_Name() {
        return alipay_Name;
    }

    public void setAlipay_Name(String alipay_Name) {
        this.alipay_Name = alipay_Name;
    }

    public String getAlipay_Account_No() {
        return alipay_Account_No;
    }

    public void setAlipay_Account_No(String alipay_Account_No) {
        this.alipay_Account_No = alipay_Account_No;
    }

    public String getBank_Name() {
        return bank_Name;
    }

    public void setBank_Name(String bank_Name) {
        this.bank_Name = bank_Name;
    }

    public String getBank_Province() {
        return bank_Province;
    }

    public void setBank_Province(String bank_Province) {
        this.bank_Province = bank_Province;
    }

    public String getBank_City() {
        return bank_City;
    }

    public void setBank_City(String bank_City) {
        this.bank_City = bank_City;
    }

    public String getBank_Full_Name() {
        return bank_Full_Name;
    }

    public void setBank_Full_Name(String bank_Full_Name) {
        this.bank_Full_Name = bank_Full_Name;
    }

    public String getBank_User_Name() {
        return bank_User_Name;
    }

    public void setBank_User_Name(String bank_User_Name) {
        this.bank_User_Name = bank_User_Name;
    }

    public String getBank_Account_No() {
        return bank_Account_No;
    }

    public void setBank_Account_No(String bank_Account_No) {
        this.bank_Account_No = bank_Account_No;
    }

    public String getReceiver_Name() {
        return receiver_Name;
    }

    public void setReceiver_Name(String receiver_Name) {
        this.receiver_Name = receiver_Name;
    }

    public String getReceiver_Phonenumber() {
        return receiver_Phonenumber;
    }

    public void setReceiver_Phonenumber(String receiver_Phonenumber) {
        this.receiver_Phonenumber = receiver_Phonenumber;
    }

    public String getReceiver_Address() {
        return receiver_Address;
    }

    public void setReceiver_Address(String receiver_Address) {
        this.receiver_Address = receiver_Address;
    }

    public String getReceiver_Province() {
        return receiver_Province;
    }

    public void setReceiver_Province(String receiver_Province) {
        this.receiver_Province = receiver_Province;
    }

    public String getReceiver_City() {
        return receiver_City;
    }

    public void setReceiver_City(String receiver_City) {
        this.receiver_City = receiver_City;
    }

    public String getReceiver_Country() {
        return receiver_Country;
    }

    public void setReceiver_Country(String receiver_Country) {
        this.receiver_Country = receiver_Country;
    }

    public String getReceiver_Gender() {
        return receiver_Gender;
    }

    public void setReceiver_Gender(String receiver_Gender) {
        this.receiver_Gender = receiver_Gender;
    }

    public String getReceiver_Age() {
        return receiver_Age;
    }

    public void setReceiver_Age(String receiver_Age) {
        this.receiver_Age = receiver_Age;
    }

    public String getHuabei_whether() {
        return huabei_whether;
    }

    public void setHuabei_whether(String huabei_whether) {
        this.huabei_whether = huabei_whether;
    }

    public int getAccount_State() {
        return account_State;
    }

    public void setAccount_State(int account_State) {
        this.account_State = account_State;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Lists every field as name=value on one line, with string values in single quotes and numbers
     * bare, so an unset String shows as 'null'. notice_last comes after version, unlike the
     * declaration order.
     */
    @Override
    public String toString()
    {
        return "BuyerEntity{" +
                "user_ID='" + user_ID + '\'' +
                ", user_Level='" + user_Level + '\'' +
                ", user_QQ='" + user_QQ + '\'' +
                ", wangwang_ID='" + wangwang_ID + '\'' +
                ", benjinleiji=" + benjinleiji +
                ", benjinyue=" + benjinyue +
                ", yongjinleiji=" + yongjinleiji +
                ", yongjinjine=" + yongjinjine +
                ", today_spread_income=" + today_spread_income +
                ", today_task_income=" + today_task_income +
                ", ID_Card_Name='" + ID_Card_Name + '\'' +
                ", ID_Card_Number='" + ID_Card_Number + '\'' +
                ", vip_level='" + vip_level + '\'' +
                ", alipay_Name='" + alipay_Name + '\'' +
                ", alipay_Account_No='" + alipay_Account_No + '\'' +
                ", bank_Name='" + bank_Name + '\'' +
                ", bank_Province='" + bank_Province + '\'' +
                ", bank_City='" + bank_City + '\'' +
                ", bank_Full_Name='" + bank_Full_Name + '\'' +
                ", bank_User_Name='" + bank_User_Name + '\'' +
                ", bank_Account_No='" + bank_Account_No + '\'' +
                ", receiver_Name='" + receiver_Name + '\'' +
                ", receiver_Phonenumber='" + receiver_Phonenumber + '\'' +
                ", receiver_Address='" + receiver_Address + '\'' +
                ", receiver_Province='" + receiver_Province + '\'' +
                ", receiver_City='" + receiver_City + '\'' +
                ", receiver_Country='" + receiver_Country + '\'' +
                ", receiver_Gender='" + receiver_Gender + '\'' +
                ", receiver_Age='" + receiver_Age + '\'' +
                ", huabei_whether='" + huabei_whether + '\'' +
                ", account_State=" + account_State +
                ", tasks_Allow='" + tasks_Allow + '\'' +
                ", scan_Allow='" + scan_Allow + '\'' +
                ", user_NameAndPhonenumber='" + user_NameAndPhonenumber + '\'' +
                ", remark='" + remark + '\'' +
                ", version='" + version + '\'' +
                ", notice_last='" + notice_last + '\'' +
                '}';
    }
}
