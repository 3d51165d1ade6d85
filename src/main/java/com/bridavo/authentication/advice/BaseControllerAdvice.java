/*
 * Turns exceptions thrown by controllers into ResponseResult bodies, so clients get a result
 * object rather than an error page. Spring picks the handler whose declared type is nearest to the
 * thrown exception. The RuntimeException method therefore only receives exceptions that no more
 * specific handler here matches. Business and certification messages go through LocaleMessage
 * before they are returned.
 */
package com.bridavo.authentication.advice;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.bridavo.authentication.exception.AppCertificationSuccessException;
import com.bridavo.authentication.exception.SecondaryCertificationException;
import com.bridavo.authentication.exception.UserActiveException;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.exception.BusinessException;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class BaseControllerAdvice {
    private static final Logger log = LoggerFactory.getLogger(BaseControllerAdvice.class);
    @Autowired
    private LocaleMessage localeMessage;

    @ExceptionHandler({ RuntimeException.class })
    @ResponseBody
    public ResponseResult handleRuntimeException(RuntimeException e, HttpServletRequest request) {
        log.error("运行异常抛出", e);
        // Catch-all that logs the full stack trace and returns the FAIL code with "service error："
        // followed by ExceptionUtil's short message.
        return ResponseResultBuilder.fail(ResultCode.FAIL.getCode(), "service error："+ ExceptionUtil.getSimpleMessage(e), false);
    }


    @ResponseBody
    @ExceptionHandler(value = BusinessException.class)
    public ResponseResult handleBusinessException(BusinessException e, HttpServletRequest request){
        log.warn("业务异常抛出 {}", e.getMsg());
        // The exception's msg is used as a message key and resolved with its args. It is logged at
        // warn level, without a stack trace.
        return ResponseResultBuilder.fail(e.getCode(), localeMessage.getMessage(e.getMsg(),e.getArgs()), false);
    }

    @ExceptionHandler(SecondaryCertificationException.class)
    @ResponseBody
    public ResponseResult handleSecondaryCertificationException(SecondaryCertificationException e){
        // Needs at least one arg, or indexing [0] throws. That first arg becomes the result data,
        // sent with the SECONDARY_CERTFICATION code.
        return ResponseResultBuilder.fail(ResultCode.SECONDARY_CERTFICATION.getCode(),localeMessage.getMessage(e.getMsg()),e.getArgs()[0]);
    }

    @ExceptionHandler(UserActiveException.class)
    @ResponseBody
    public ResponseResult handleUserActiveException(UserActiveException e){
        // Same shape as the secondary certification handler, but with the USER_NOT_ACTIVE code.
        return ResponseResultBuilder.fail(ResultCode.USER_NOT_ACTIVE.getCode(),localeMessage.getMessage(e.getMsg()),e.getArgs()[0]);
    }

    @ExceptionHandler(AppCertificationSuccessException.class)
    @ResponseBody
    public ResponseResult handleAppCertificationSuccessException(AppCertificationSuccessException e){
        // Ends the request with a success result carrying the raw, unlocalized msg.
        return ResponseResultBuilder.success(e.getMsg());
    }

    @ExceptionHandler(MethodArgumentNotValidException.class)
    @ResponseBody
    public ResponseResult exception(MethodArgumentNotValidException e) {
        // Only the first validation error's default message is returned, under code -1.
        return ResponseResultBuilder.fail(-1, e.getBindingResult().getAllErrors().get(0).getDefaultMessage(), false);
    }
}
