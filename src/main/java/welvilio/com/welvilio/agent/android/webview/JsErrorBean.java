/*
 * Holds one JavaScript error report from a web page: message, source file, line, column, error
 * object, error type, page addresses and user agent. url, line and column are private, so only
 * toString exposes them. The constructor stores each argument as given, except the time. toString
 * writes every field except pageUrl on one line.
 */
package welvilio.com.welvilio.agent.android.webview;

public final class JsErrorBean
{
    public String  message;  //错误信息
    public String  errUserAgent;
    private String url;         //错误文件
    private String lineNumber;   //发生错误的行号

    private String columnNumber; //发生错误列号

    public long   crashStartTimeUs; //错误发生的时间
    public String errorObj;         //详细的错误信息
    public String href;             //当前页面的url
    public String exceptionName;   //错误类型
    public String pageUrl;


    public JsErrorBean(String message, String url,
                       String lineNumber, String columnNumber, String errorObj,
                       String exceptionName, String href, long crashStartTime, String errUserAgent, String pageUrl){
        this.message = message;
        this.url = url;
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
        this.errorObj = errorObj;
        this.href = href;
        // Stored as the argument times 1000 to match the Us suffix; for example 1500 becomes
        // 1500000.
        this.crashStartTimeUs = crashStartTime*1000;
        this.exceptionName = exceptionName;
        this.errUserAgent = errUserAgent;
        this.pageUrl = pageUrl;
    }

    @Override
    public final String toString(){
    	return "javascriptErrorBean{"
                +"errUserAgent='"
                +errUserAgent+'\''
                +", message='"
                +message+'\''
                +", url='"
                +url+'\''
                +", lineNumber='"
                +lineNumber+'\''
                +", columnNumber='"
                +columnNumber+'\''
                +", errorObj='"
                +errorObj+'\''
                +", href='"
                +href+'\''
                +", crashStartTimeUs="
                +crashStartTimeUs
                +", exceptionName='"
                +exceptionName
                +'\''
                +'}';
    }
}
