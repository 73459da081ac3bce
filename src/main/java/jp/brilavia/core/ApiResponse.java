/*
 * Models a server reply: an Error string plus an optional Exc with a message, stack trace lines
 * and an inner Exc, read through ApiResponseGen. CheckError turns a set Error into a GameException
 * that carries the server stack trace; AssertNoError turns it into an ApiException instead. The
 * static helpers parse first and then check, wrapping IO and format failures in ApiException.
 */
package jp.brilavia.core;

import java.io.IOException;
import java.util.List;

import jp.brilavia.android.Log;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize=false)
public class ApiResponse {
    private Exc exc;

    static public ApiResponse CheckError(JsonPullParser parser) throws GameException, ApiException {
        try {
            ApiResponse response=ApiResponseGen.get(parser);
            response.CheckError();
            return response;
        } catch (IOException e) {
            throw new ApiException(e);
        } catch (JsonFormatException e) {
            throw new ApiException(e);
        }
    }

    static public boolean AssertNoError(JsonPullParser parser,String errorMessage) throws ApiException {
        try {
            ApiResponse response=ApiResponseGen.get(parser);
            response.AssertNoError();
            return true;
        } catch (IOException e) {
            throw new ApiException(e);
        } catch (JsonFormatException e) {
            // Wraps e.getCause() with the caller's message, so the JsonFormatException itself is
            // not attached.
            throw new ApiException(errorMessage,e.getCause());
        }
    }

    public Exc getExc() {
        return exc;
    }

    public void setExc(Exc exc) {
        this.exc = exc;
    }

    private String Error;

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }


    public void CheckError() throws GameException {
        // A null Error means success; any non-null value, even an empty one, throws.
        if(Error!=null){
            String strStackTrace = GetStackTraceString();
            // The server stack is logged under the "ServerStack" tag before the exception is
            // thrown.
            Log.d("ServerStack", strStackTrace);
            throw new GameException(Error,strStackTrace );
        }
    }

    private String GetStackTraceString() {
        // Returns an empty string when there is no detail; otherwise the lines go to
        // StringUtil.Join with a newline separator.
        if (exc == null || exc.StackTrace == null || exc.StackTrace.size() == 0 ) return "";
        return StringUtil.Join(exc.StackTrace, "\n");
    }

    public void AssertNoError() throws ApiException {
        if(Error!=null){
            throw new ApiException( Error);
        }
    }


    @JsonModel(decamelize=false)
    public static class Exc{
        private String Error;

        public String getError() {
            return Error;
        }

        public void setError(String error) {
            Error = error;
        }

        private List<String> StackTrace;

        public List<String> getStackTrace() {
            return StackTrace;
        }

        public void setStackTrace(List<String> stackTrace) {
            StackTrace = stackTrace;
        }


        /**
         * Only the top-level StackTrace feeds GetStackTraceString; the inner Exc is read but not
         * used there.
         */
        private Exc Inner;

        public Exc getInner() {
            return Inner;
        }

        public void setInner(Exc inner) {
            Inner = inner;
        }
    }
}
