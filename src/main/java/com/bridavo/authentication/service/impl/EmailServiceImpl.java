/*
 * Binds an email address to a platform user through micpService, using captchas that Redis holds
 * for each address. Each captcha sits in a Redis set keyed by RedisKey.EMAIL_CAPTCHA plus the
 * email. A check needs that set to hold exactly one member equal to the submitted captcha, and the
 * key is deleted once the captcha has been used. Email records use appid "0", with the email
 * itself as the openid, under the tenant from SecureUtil.
 */
package com.bridavo.authentication.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.enums.ChannelCodeEnum;
import com.bridavo.authentication.pojo.EmailBindRequest;
import com.bridavo.authentication.pojo.EmailUpdateReq;
import com.bridavo.authentication.pojo.ThirdBindStatusRes;
import com.bridavo.authentication.service.IEmailService;
import com.bridavo.authentication.service.IMicpService;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.authentication.util.StringUtils;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.exception.BusinessException;
import com.bridavo.core.common.utils.Assert;
import com.bridavo.core.secure.util.SecureUtil;

import java.util.Set;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class EmailServiceImpl implements IEmailService {

    private static final Logger log = LoggerFactory.getLogger(EmailServiceImpl.class);

    @Autowired
    private IMicpService micpService;

    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private LocaleMessage localeMessage;

    @Override
    public boolean bindEmailAndUserId(EmailBindRequest bindRequest) {
        // An absent key gives an empty set, so a missing or expired captcha fails the size check
        // first, and so does a set with more than one member. The key is deleted only after micp
        // accepts the bind, so a failed bind leaves the captcha usable for a retry.
        Set<String> redisCaptcha = redisTemplate.opsForSet().members(RedisKey.EMAIL_CAPTCHA + bindRequest.getEmail());
        Assert.isTrue(redisCaptcha.size() == 1, "error.third.captcha.expired");
        Assert.isTrue(redisCaptcha.contains(bindRequest.getCaptcha()), "error.third.captcha");
        JSONObject result = micpService.bindThirdChannel("602", "0",
                ChannelCodeEnum.EMAIL.getCode(), bindRequest.getEmail(),
                SecureUtil.getTenantId(), bindRequest.getUserId());
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")),
                localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        redisTemplate.delete(RedisKey.EMAIL_CAPTCHA + bindRequest.getEmail());
        return true;
    }

    @Override
    public boolean bindEmailAndUserIdWithoutException(String userId, String email) {
        // The micp result is never read, so this returns true and clears the captcha key whether
        // or not the bind succeeded.
        micpService.bindThirdChannel("602", "0",
                ChannelCodeEnum.EMAIL.getCode(), email,
                SecureUtil.getTenantId(), userId);
        redisTemplate.delete(RedisKey.EMAIL_CAPTCHA + email);
        return true;
    }

    @Override
    public boolean bindEmailAndUserId(String userId, String email) {
        // Works like the request-based overload but skips the captcha check. The captcha key for
        // the email is still removed after a successful bind.
        JSONObject result = micpService.bindThirdChannel("602", "0",
                ChannelCodeEnum.EMAIL.getCode(), email,
                SecureUtil.getTenantId(), userId);
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")),
                localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        redisTemplate.delete(RedisKey.EMAIL_CAPTCHA + email);
        return true;
    }

    @Override
    @SneakyThrows
    public ThirdBindStatusRes getStatusByEmailAndCaptcha(String email, String captcha) {
        Set<String> redisCaptcha = redisTemplate.opsForSet().members(RedisKey.EMAIL_CAPTCHA + email);
        Assert.isTrue(redisCaptcha.size() == 1, "error.third.captcha.expired");
        Assert.isTrue(redisCaptcha.contains(captcha), "error.third.captcha");
        // The captcha is consumed before the status lookup, so it is spent even if that lookup
        // throws.
        redisTemplate.delete(RedisKey.EMAIL_CAPTCHA + email);
        return getStatusByEmail(email);
    }

    @Override
    public ThirdBindStatusRes getStatusByEmail(String email) {
        ThirdBindStatusRes res = new ThirdBindStatusRes();
        JSONObject result = micpService.checkThirdChannel("0",
                ChannelCodeEnum.EMAIL.getCode(), email, SecureUtil.getTenantId());
        // Code 23116 means unbound, and success means bound with the userId from data. Any other
        // code reaches an assert that repeats the success test, which is false in that branch, so
        // it throws.
        if (23116 == result.getInteger("code")) {
            res.setBindStatus(0);
        } else if (ResultCode.SUCCESS.getCode().equals(result.get("code"))) {
            res.setBindStatus(1);
            res.setUserId(JSON.parseObject(result.get("data").toString()).getString("userId"));
        } else {
            Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")),
                    localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        }
        return res;
    }

    @Override
    public ThirdBindStatusRes getStatusByUserId(String userId) {
        JSONObject result = micpService.getBindStatusByUserId("0",
                ChannelCodeEnum.EMAIL.getCode(), userId);
        ThirdBindStatusRes res = new ThirdBindStatusRes();
        // On success, the bound address comes back as openId and is passed through
        // StringUtils.senstiveEmail before it is returned as thirdId. FAIL throws, and any other
        // code is logged and treated as unbound.
        if (ResultCode.SUCCESS.getCode().equals(result.get("code"))) {
            JSONObject data = JSON.parseObject(result.getString("data"));
            res.setBindStatus(Integer.parseInt(data.getString("bindFlag")));
            if (data.getInteger("bindFlag").equals(1)) {
                res.setThirdId(StringUtils.senstiveEmail(data.getString("openId")));
            }
            return res;
        }
        if (ResultCode.FAIL.getCode().equals(result.get("code"))) {
            throw new BusinessException(localeMessage.getMessage("http.micp.name") + result.getString("msg"));
        }
        log.warn("获取邮箱绑定关系失败 {}", result.getString("msg"));
        res.setBindStatus(0);
        return res;
    }

    @Override
    @SneakyThrows
    public boolean updateEmail(EmailUpdateReq req) {
        // Checks run in this order: old and new emails differ, the user's bound email equals
        // oldEmail, newEmail is not already bound in this tenant, and the captcha sent to the new
        // address matches.
        Assert.notTrue(req.getOldEmail().equals(req.getNewEmail()), "error.old.new.email.repeat");
        JSONObject oldEmailCheck = micpService.getBindStatusByUserId("0",
                ChannelCodeEnum.EMAIL.getCode(), req.getUserId());
        if (ResultCode.SUCCESS.getCode().equals(oldEmailCheck.get("code"))) {
            JSONObject data = JSON.parseObject(oldEmailCheck.getString("data"));
            Assert.isTrue(data.getInteger("bindFlag").equals(1), "error.email.not.bind");
            String email = data.getString("openId");
            Assert.isTrue(email.equals(req.getOldEmail()), "error.old.email");
        } else if (ResultCode.FAIL.getCode().equals(oldEmailCheck.get("code"))) {
            throw new BusinessException(localeMessage.getMessage("http.micp.name") + oldEmailCheck.getString("msg"));
        }
        JSONObject newEmailCheck = micpService.checkThirdChannel("0",
                ChannelCodeEnum.EMAIL.getCode(), req.getNewEmail(), SecureUtil.getTenantId());
        // A success code from checkThirdChannel means some user already holds the new address.
        Assert.notTrue(ResultCode.SUCCESS.getCode().equals(newEmailCheck.get("code")), "error.email.used");
        // The captcha is keyed by the new address and is deleted only after updateOpenId succeeds,
        // so a failed update leaves it usable.
        Set<String> redisCaptcha = redisTemplate.opsForSet().members(RedisKey.EMAIL_CAPTCHA + req.getNewEmail());
        Assert.isTrue(redisCaptcha.size() == 1, "error.third.captcha.expired");
        Assert.isTrue(redisCaptcha.contains(req.getCaptcha()), "error.third.captcha");
        JSONObject update = micpService.updateOpenId(ChannelCodeEnum.EMAIL.getCode(),
                req.getNewEmail(), req.getOldEmail(), req.getUserId());
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(update.get("code")),
                localeMessage.getMessage("http.micp.name") + update.get("msg").toString());
        redisTemplate.delete(RedisKey.EMAIL_CAPTCHA + req.getNewEmail());
        return true;
    }
}
