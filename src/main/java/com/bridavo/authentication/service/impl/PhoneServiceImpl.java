/*
 * Issues six-digit phone and email verification codes, then uses them to bind a phone to a user,
 * look up a phone's binding and move a binding to a new number, all through micpService.
 * sendCaptcha first checks an optional code stored under the request's verificationId. It then
 * routes by type and loginType to a checked sender or a plain sender. The checked senders query
 * the address's bind state before calling the plain ones. The plain senders store the code as the
 * only member of a Redis set keyed by RedisKey.PHONE_CAPTCHA or EMAIL_CAPTCHA plus the address,
 * and pass it to msgCenterService. The verifying methods read that same set and require exactly
 * one member equal to the submitted code. They then delete the key, so each code is spent once.
 */
package com.bridavo.authentication.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.entity.TenantConfig;
import com.bridavo.authentication.enums.ChannelCodeEnum;
import com.bridavo.authentication.enums.SceneEnum;
import com.bridavo.authentication.enums.SysConfigEnum;
import com.bridavo.authentication.pojo.PhoneBindRequest;
import com.bridavo.authentication.pojo.PhoneUpdateReq;
import com.bridavo.authentication.pojo.ThirdBindStatusRes;
import com.bridavo.authentication.pojo.ThirdCaptchaRequest;
import com.bridavo.authentication.service.IMicpService;
import com.bridavo.authentication.service.IMsgCenterService;
import com.bridavo.authentication.service.IPhoneService;
import com.bridavo.authentication.service.ITenantConfigService;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.authentication.util.StringUtils;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.exception.BusinessException;
import com.bridavo.core.common.utils.Assert;
import com.bridavo.core.secure.util.SecureUtil;

import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class PhoneServiceImpl implements IPhoneService {

    private static final Logger log = LoggerFactory.getLogger(PhoneServiceImpl.class);

    // 验证码随机源
    private static final SecureRandom CAPTCHA_RANDOM = new SecureRandom();

    @Autowired
    private ITenantConfigService tenantConfigService;
    @Autowired
    private IMicpService micpService;

    @Autowired
    private IMsgCenterService msgCenterService;

    /**
     * Untyped template shared by every method: captcha codes are kept as Redis set members, while
     * checkCaptcha reads a plain value under verificationId.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private LocaleMessage localeMessage;


    /**
     * 第三方登录发送验证码
     *
     * @param request
     * @return
     */
    @Override
    public boolean sendCaptcha(ThirdCaptchaRequest request) {
        // Runs before any routing, so a wrong or expired verificationId code aborts before a
        // message is sent; when verificationId is null or empty nothing is checked here.
        checkCaptcha(request);
        // Type 0 sends the code at once with no bind-state query; any other type goes through
        // sendPhoneCaptcha or sendEmailCaptcha, which query micpService first. A non-null
        // loginType decides the channel, 1 for phone and 2 for email; only when it is null does
        // the format of thirdId decide, via StringUtils.isPhone and isEmail.
        if (0 == request.getType()) {
            if ((null == request.getLoginType() && StringUtils.isPhone(request.getThirdId()))
                    || (null != request.getLoginType() && request.getLoginType().equals(1))) {
                //手机号验证码(纯验证码)
                phoneCaptcha(request);
            } else if ((null == request.getLoginType() && StringUtils.isEmail(request.getThirdId()))
                    || (null != request.getLoginType() && request.getLoginType().equals(2))) {
                //邮箱验证码（纯验证码）
                emailCaptcha(request);
            } else {
                // Reached when loginType is set to something other than 1 or 2, or when it is null
                // and thirdId matches neither format.
                throw new BusinessException("格式错误");
            }
        } else {
            if ((null == request.getLoginType() && StringUtils.isPhone(request.getThirdId()))
                    || (null != request.getLoginType() && request.getLoginType().equals(1))) {
                //手机号验证码
                sendPhoneCaptcha(request);
            } else if ((null == request.getLoginType() && StringUtils.isEmail(request.getThirdId()))
                    || (null != request.getLoginType() && request.getLoginType().equals(2))) {
                //邮箱验证码
                sendEmailCaptcha(request);
            } else {
                throw new BusinessException("格式错误");
            }
        }
        return true;
    }

    /**
     * 绑定手机号与用户ID
     *
     * @param bindRequest
     * @return
     */
    @Override
    public boolean bindPhoneAndUserId(PhoneBindRequest bindRequest) {
        // Reads the code phoneCaptcha last stored for this phone; an expired or already deleted
        // key gives an empty set, which fails the size check.
        Set<String> redisCaptcha = redisTemplate.opsForSet().members(RedisKey.PHONE_CAPTCHA + bindRequest.getPhoneNo());
        Assert.isTrue(redisCaptcha.size() == 1, "error.third.captcha.expired");
        Assert.isTrue(redisCaptcha.contains(bindRequest.getCaptcha()), "error.third.captcha");
        // 请求中间件绑定手机号
        JSONObject result = micpService.bindThirdChannel("602", "0"
                , ChannelCodeEnum.PHONE.getCode(), bindRequest.getPhoneNo(), SecureUtil.getTenantId()
                , bindRequest.getUserId());
        // Success means the remote code equals ResultCode.SUCCESS; otherwise the error text is the
        // localized name for http.micp.name followed by the remote msg.
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")),
                localeMessage.getMessage("http.micp.name")+
                result.get("msg").toString());
        // The code is deleted only after the bind succeeded, so a failed bind leaves it usable for
        // a retry until it expires.
        redisTemplate.delete(RedisKey.PHONE_CAPTCHA + bindRequest.getPhoneNo());
        return true;
    }

    /**
     * Makes the same bind call as the checked overloads but ignores the micpService reply and
     * checks no captcha; the phone's stored code is still deleted and true is returned whatever
     * the outcome.
     */
    @Override
    public boolean bindPhoneAndUserIdWithoutException(String userId, String phone) {
        // 请求中间件绑定手机号
        micpService.bindThirdChannel("602", "0", ChannelCodeEnum.PHONE.getCode(), phone, SecureUtil.getTenantId(), userId);
        redisTemplate.delete(RedisKey.PHONE_CAPTCHA + phone);
        return true;
    }

    /**
     * Binds with no captcha check, for callers that verified the phone elsewhere; a non-success
     * reply throws through Assert before the stored code is deleted.
     */
    @Override
    public boolean bindPhoneAndUserId(String userId, String phone) {
        // 请求中间件绑定手机号
        JSONObject result = micpService.bindThirdChannel("602", "0", ChannelCodeEnum.PHONE.getCode(), phone
                , SecureUtil.getTenantId(), userId);
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")),
                localeMessage.getMessage("http.micp.name")
                + result.get("msg").toString());
        redisTemplate.delete(RedisKey.PHONE_CAPTCHA + phone);
        return true;
    }

    @Override
    public ThirdBindStatusRes getPhoneStatusByPhoneNoAndCaptcha(String phoneNo, String captcha) {
        Set<String> redisCaptcha = redisTemplate.opsForSet().members(RedisKey.PHONE_CAPTCHA + phoneNo);
        // The code is deleted before the lookup below, so it is spent even if
        // getPhoneStatusByPhoneNo then throws.
        Assert.isTrue(null != redisCaptcha && redisCaptcha.size() == 1, "error.third.captcha.expired");
        Assert.isTrue(redisCaptcha.contains(captcha), "error.third.captcha");
        redisTemplate.delete(RedisKey.PHONE_CAPTCHA + phoneNo);
        return getPhoneStatusByPhoneNo(phoneNo);
    }

    /**
     * 根据手机号查询绑定关系
     *
     * @param phoneNo 手机号
     * @return
     */
    @Override
    public ThirdBindStatusRes getPhoneStatusByPhoneNo(String phoneNo) {
        ThirdBindStatusRes res = new ThirdBindStatusRes();
        // 请求中间件查询绑定状态
        JSONObject result = micpService.checkThirdChannel("0", ChannelCodeEnum.PHONE
                .getCode(), phoneNo, SecureUtil.getTenantId());
        // A reply code of 23116 is mapped to status 0 with no userId, and SUCCESS to status 1 with
        // the userId from data. Any other code reaches the else branch, where the assert fails
        // because the code is already known not to be SUCCESS, so the call throws.
        if (23116 == result.getInteger("code")) {
            res.setBindStatus(0);
        } else if (ResultCode.SUCCESS.getCode().equals(result.get("code"))) {
            res.setBindStatus(1);
            // data is turned into a string and parsed again, so this works whether the reply holds
            // it as a nested object or as JSON text.
            res.setUserId(JSON.parseObject(result.get("data").toString()).getString("userId"));
        } else {
            Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")),
                    localeMessage.getMessage("http.micp.name")
                    + result.get("msg").toString());
        }
        return res;
    }

    /**
     * 根据用户ID查询绑定状态
     *
     * @param userId
     * @return
     */
    @Override
    public ThirdBindStatusRes getPhoneStatusByUserId(String userId) {
        // 请求中间件查询绑定状态
        JSONObject result = micpService.getBindStatusByUserId("0", ChannelCodeEnum.PHONE.getCode(), userId);
        ThirdBindStatusRes res = new ThirdBindStatusRes();
        // Three outcomes: SUCCESS fills bindStatus from data.bindFlag and, when bound, a masked
        // number; FAIL throws with the remote msg; any other code is logged and reported as
        // unbound (status 0) instead of raised.
        if (ResultCode.SUCCESS.getCode().equals(result.get("code"))) {
            JSONObject data = JSON.parseObject(result.getString("data"));
            res.setBindStatus(Integer.parseInt(data.getString("bindFlag")));
            if (data.getInteger("bindFlag").equals(1)) {
                String phoneNo = data.getString("openId");
                // 手机号码脱敏
                phoneNo = phoneNo.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                res.setThirdId(phoneNo);
            }
        } else if (ResultCode.FAIL.getCode().equals(result.get("code"))) {
            throw new BusinessException(localeMessage.getMessage("http.micp.name")
                    + result.getString("msg"));
        } else {
            log.warn("获取手机绑定关系失败 {}", result.getString("msg"));
            res.setBindStatus(0);
        }
        return res;
    }

    /**
     * 换绑手机号
     *
     * @param req
     * @return
     */
    @Override
    public boolean updatePhoneNo(PhoneUpdateReq req) {
        // Checks run in this order: old and new numbers differ; the user's current binding is the
        // old number; the new number is not bound in the tenant; the code sent to the new number
        // matches. Only then is the openId swapped and the new number's code deleted.
        Assert.notTrue(req.getOldPhoneNo().equals(req.getNewPhoneNo()), "error.old.new.phone.repeat");
        // 验证旧手机是否已经绑定，并且手机号码正确
        JSONObject oldPhoneCheck = micpService.getBindStatusByUserId("0", ChannelCodeEnum.PHONE.getCode(), req.getUserId());
        // A reply that is neither SUCCESS nor FAIL skips the old-number checks, and the flow goes
        // on to the new-number check.
        if (ResultCode.SUCCESS.getCode().equals(oldPhoneCheck.get("code"))) {
            JSONObject data = JSON.parseObject(oldPhoneCheck.getString("data"));
            Assert.isTrue(data.getInteger("bindFlag").equals(1), "error.phoneNo.not.bind");
            String phoneNo = data.getString("openId");
            // The stored openId is compared with the submitted old number as an exact string, so
            // any difference in formatting fails.
            Assert.isTrue(phoneNo.equals(req.getOldPhoneNo()), "error.old.phoneNo");
        } else if (ResultCode.FAIL.getCode().equals(oldPhoneCheck.get("code"))) {
            throw new BusinessException(localeMessage.getMessage("http.micp.name")+
                    oldPhoneCheck.getString("msg"));
        }
        // 新手机必须是没被绑定的
        JSONObject newPhoneCheck = micpService.checkThirdChannel("0", ChannelCodeEnum.PHONE.getCode(), req.getNewPhoneNo(), SecureUtil.getTenantId());
        // Only a SUCCESS reply counts as already bound; every other code lets the change proceed.
        Assert.notTrue(ResultCode.SUCCESS.getCode().equals(newPhoneCheck.get("code")), "error.phoneNo.used");
        // 校验验证码
        Set<String> redisCaptcha = redisTemplate.opsForSet().members(RedisKey.PHONE_CAPTCHA + req.getNewPhoneNo());
        // The code is read from the new number's key, so it must have been sent to the new phone,
        // not the old one.
        Assert.isTrue(redisCaptcha.size() == 1, "error.third.captcha.expired");
        Assert.isTrue(redisCaptcha.contains(req.getCaptcha()), "error.third.captcha");
        // 更新绑定关系
        JSONObject update = micpService.updateOpenId(ChannelCodeEnum.PHONE.getCode(), req.getNewPhoneNo(), req.getOldPhoneNo(), req.getUserId());
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(update.get("code")),
                localeMessage.getMessage("http.micp.name")+
                update.get("msg").toString());
        // Deleted only after updateOpenId succeeded; any earlier failure leaves the code in place.
        redisTemplate.delete(RedisKey.PHONE_CAPTCHA + req.getNewPhoneNo());
        return true;
    }

    /**
     * When verificationId is set, its Redis value must exist (else error.captcha.expired) and
     * equal captcha exactly, as StrUtil.equals is case-sensitive (else error.captcha). On a match
     * the value is deleted so it cannot be reused.
     */
    private void checkCaptcha(ThirdCaptchaRequest request) {
        String verificationId = request.getVerificationId();
        String captcha = request.getCaptcha();
        if (StrUtil.isNotEmpty(verificationId)) {
            Object text = redisTemplate.opsForValue().get(verificationId);
            if(text == null){
                throw new BusinessException(localeMessage.getMessage("error.captcha.expired"));
            }
            if (!StrUtil.equals(text.toString(), captcha)) {
                throw new BusinessException(localeMessage.getMessage("error.captcha"));
            }
            redisTemplate.delete(verificationId);
        }

    }

    /**
     * For the LOGIN scene the phone must already be bound in the tenant sent with the request; for
     * any other scene it must not be bound in the logged-in user's tenant. Either failure throws
     * before a code is made, and otherwise phoneCaptcha sends it.
     */
    private void sendPhoneCaptcha(ThirdCaptchaRequest request) {
        log.debug("phone:{},type:{}", request.getThirdId(), request.getType());
        //手机格式
        Assert.isTrue(StringUtils.isPhone(request.getThirdId()), "手机号格式错误");
        //登录取请求中的租户，绑定取当前登录用户的租户
        String tenantId = null;
        if (request.getType().equals(SceneEnum.LOGIN.getCode())) {
            tenantId = request.getTenantId();
            //身份核验
            JSONObject result = micpService.checkThirdChannel("0", ChannelCodeEnum.PHONE
                    .getCode(), request.getThirdId(), tenantId);
            Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")),
                    localeMessage.getMessage("http.micp.name")+
                    result.get("msg").toString());
        } else {
            tenantId = SecureUtil.getTenantId();
            //手机号已经被使用,不能再绑定了
            JSONObject result = micpService.checkThirdChannel("0", ChannelCodeEnum.PHONE
                    .getCode(), request.getThirdId(), SecureUtil.getTenantId());
            Assert.notTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), "error.phoneNo.used");
        }
        log.debug("身份核验成功");
        phoneCaptcha(request);
    }

    /**
     * Draws six random digits from CAPTCHA_RANDOM and looks up the CODE_000002 config row for
     * request.getTenantId(). That row's cfgValue is used both as the key's lifetime in minutes and
     * as a parameter to sendPhoneMsg, so the row must exist and its cfgValue must be a whole
     * number.
     */
    private void phoneCaptcha(ThirdCaptchaRequest request) {
        //获取验证码
        String captcha = RandomStringUtils.random(6, 0, 0, false, true, null, CAPTCHA_RANDOM);
        // 获取验证码配置
        TenantConfig tenantConfig = tenantConfigService.getOne(new LambdaQueryWrapper<TenantConfig>()
                .eq(TenantConfig::getTenantId, request.getTenantId())
                .eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000002.getCode()));
        // 将验证码存入redis
        redisTemplate.delete(RedisKey.PHONE_CAPTCHA + request.getThirdId());
        // The delete just before leaves only this new code in the set, which the size()==1 checks
        // in the bind, lookup and update methods rely on.
        redisTemplate.opsForSet().add(RedisKey.PHONE_CAPTCHA + request.getThirdId(), captcha);
        // Expiry is set only when the set has exactly one member; with a cfgValue of 5 the code
        // lives five minutes, counted from this send.
        if (redisTemplate.opsForSet().members(RedisKey.PHONE_CAPTCHA + request.getThirdId()).size() == 1) {
            redisTemplate.expire(RedisKey.PHONE_CAPTCHA + request.getThirdId(), Long.parseLong(tenantConfig.getCfgValue()), TimeUnit.MINUTES);
        }
        log.debug("保存redis成功");
        // 发送手机验证码
        JSONObject result = msgCenterService.sendPhoneMsg(request.getThirdId(), captcha, tenantConfig.getCfgValue());
        log.debug("发送消息code:{}", ResultCode.SUCCESS.getCode().equals(result.get("code")));
        // If sending fails this throws with the message center's msg, but the code already stored
        // stays in Redis until it expires or is replaced.
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), "[消息中心]" + result.get("msg").toString());
    }

    /**
     * Email counterpart of sendPhoneCaptcha: same choice of tenant per scene and the same
     * bind-state rules, checked on the EMAIL channel, with error.email.used when binding to a
     * taken address.
     */
    private void sendEmailCaptcha(ThirdCaptchaRequest request) {
        log.debug("phone:{},type:{}", request.getThirdId(), request.getType());
        //邮箱格式
        Assert.isTrue(StringUtils.isEmail(request.getThirdId()), "邮箱格式错误");
        //登录取请求中的租户，绑定取当前登录用户的租户
        String tenantId = null;
        if (request.getType().equals(SceneEnum.LOGIN.getCode())) {
            tenantId = request.getTenantId();
            //身份核验
            JSONObject result = micpService.checkThirdChannel("0", ChannelCodeEnum.EMAIL
                    .getCode(), request.getThirdId(), tenantId);
            Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")),
                    localeMessage.getMessage("http.micp.name")+
                    result.get("msg").toString());
        } else {
            tenantId = SecureUtil.getTenantId();
            //邮箱已经被使用,不能再绑定了
            JSONObject result = micpService.checkThirdChannel("0", ChannelCodeEnum.EMAIL
                    .getCode(), request.getThirdId(), SecureUtil.getTenantId());
            Assert.notTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), "error.email.used");
        }
        log.debug("身份核验成功");
        emailCaptcha(request);
    }

    /**
     * Mirrors phoneCaptcha under the EMAIL_CAPTCHA key, and also tells sendEmailMsg the scene:
     * LOGIN when type equals the LOGIN code, BIND for any other type.
     */
    private void emailCaptcha(ThirdCaptchaRequest request) {
        //获取验证码
        String captcha = RandomStringUtils.random(6, 0, 0, false, true, null, CAPTCHA_RANDOM);
        // 获取验证码配置
        TenantConfig tenantConfig = tenantConfigService.getOne(new LambdaQueryWrapper<TenantConfig>()
                .eq(TenantConfig::getTenantId, request.getTenantId())
                .eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000002.getCode()));
        // 将验证码存入redis
        redisTemplate.delete(RedisKey.EMAIL_CAPTCHA + request.getThirdId());
        redisTemplate.opsForSet().add(RedisKey.EMAIL_CAPTCHA + request.getThirdId(), captcha);
        if (redisTemplate.opsForSet().members(RedisKey.EMAIL_CAPTCHA + request.getThirdId()).size() == 1) {
            redisTemplate.expire(RedisKey.EMAIL_CAPTCHA + request.getThirdId(), Long.parseLong(tenantConfig.getCfgValue()), TimeUnit.MINUTES);
        }
        log.debug("保存redis成功");
        // 发送邮箱验证码
        JSONObject result = msgCenterService.sendEmailMsg(request.getThirdId(), captcha, tenantConfig.getCfgValue()
                , request.getType().equals(SceneEnum.LOGIN.getCode()) ? SceneEnum.LOGIN : SceneEnum.BIND);
        log.debug("发送消息code:{}", ResultCode.SUCCESS.getCode().equals(result.get("code")));
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), "[消息中心]" + result.get("msg").toString());
    }

}
