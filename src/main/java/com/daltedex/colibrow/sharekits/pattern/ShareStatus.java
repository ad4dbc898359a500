/*
 * Holds integer codes for the share flow: Facebook request codes (0, 1, 55555) and result
 * statuses. Invite results use 1000x, login 2000x and share 3000x, with 0 for success, 1 for
 * cancel and 2 for error. The picture-upload codes 10003 to 10005 continue the invite block's
 * numbering, and Share_Fail_No_Permission stands apart.
 */
package com.daltedex.colibrow.sharekits.pattern;

public class ShareStatus {

    public static final int Facebook_Invite_Request_Code = 0; 
    public static final int Facebook_Login_Request_Code = 1;
    public static final int Facebook_Sharedialog_Request_Code = 55555;  
    public static final int Share_Stauts_Facebook_Invite_Success = 10000;
    public static final int Share_Stauts_Cancel_Facebook_Invite = 10001;
    public static final int Share_Stauts_Facebook_Invite_Error = 10002;
    public static final int Share_Fail_No_Permission = 444444;
    
    public static final int Share_Stauts_Facebook_Login_Success = 20000;
    public static final int Share_Stauts_Cancel_Facebook_Login = 20001;
    public static final int Share_Stauts_Facebook_Login_Error = 20002;
    public static final int Share_Stauts_Facebook_Share_Success = 30000;
    public static final int Share_Stauts_Cancel_Facebook_Share = 30001;
    public static final int Share_Stauts_Facebook_Share_Error = 30002;
    
    public static final int Picture_Upload_File_Miss = 10003;
    public static final int Picture_Upload_File_Network_Error =10004;
    public static final int Picture_Upload_File_Network_Success =10005;
}
