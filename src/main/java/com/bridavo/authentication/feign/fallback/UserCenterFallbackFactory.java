/*
 * Supplies the substitute UserCenterProvider that Feign's Hystrix support uses when a call to the
 * user center fails, so every remote operation ends in a prepared failure result instead of an
 * exception. That result is built once, when Spring publishes ApplicationStartedEvent, from the
 * FAIL result code and a localized message read through LocaleMessage, and it is kept in a field.
 * Each call to create logs the cause and returns a new anonymous provider whose methods ignore
 * their arguments and return that shared field. The field is filled only by the start event, so
 * real failure results exist only after startup has finished.
 */
package com.bridavo.authentication.feign.fallback;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.bridavo.authentication.feign.UserCenterProvider;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;
import com.bridavo.uc.api.model.DepInfo;
import com.bridavo.uc.api.model.DepNavigationResponse;
import com.bridavo.uc.api.model.DictInfo;
import com.bridavo.uc.api.model.DictTypeInfo;
import com.bridavo.uc.api.model.LoginUser;
import com.bridavo.uc.api.model.SyncEasytongClassResponse;
import com.bridavo.uc.api.model.SyncEasytongDep;
import com.bridavo.uc.api.model.SyncEasytongDepResponse;
import com.bridavo.uc.api.model.SyncEasytongUser;
import com.bridavo.uc.api.model.SyncEasytongUserClass;
import com.bridavo.uc.api.model.SyncEasytongUserIdImg;
import com.bridavo.uc.api.model.SyncEasytongUserResponse;
import com.bridavo.uc.api.model.SyncThirdDep;
import com.bridavo.uc.api.model.SyncThirdUser;
import com.bridavo.uc.api.model.SyncThirdUserIdImg;
import com.bridavo.uc.api.model.UserClassInfo;
import com.bridavo.uc.api.model.UserClassNode;
import com.bridavo.uc.api.model.UserDeleteFlag;
import com.bridavo.uc.api.model.UserDetail;
import com.bridavo.uc.api.model.UserDetailDepsClasses;
import com.bridavo.uc.api.model.UserIdImgInfo;
import com.bridavo.uc.api.model.UserInfo;
import com.bridavo.uc.api.model.UserSimple;
import com.bridavo.uc.api.model.UserSyncInfo;
import com.bridavo.uc.api.model.req.ApiForbiddenUserReq;
import com.bridavo.uc.api.model.req.ApiOpenAccountBatchReq;
import com.bridavo.uc.api.model.req.ApiSaveUserReq;
import com.bridavo.uc.api.model.req.ApiUpdateUserReq;
import com.bridavo.uc.api.model.req.InitUserReq;
import com.bridavo.uc.api.model.req.QueryConditionReq;
import com.bridavo.uc.api.model.req.UserParamReq;
import com.bridavo.uc.api.model.req.UserProtectReq;
import com.bridavo.user.commons.pojo.UserResponse;
import com.bridavo.user.commons.pojo.UserSimpleResponse;

import feign.hystrix.FallbackFactory;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * @describe Fallback
 */
@Component
public class UserCenterFallbackFactory implements FallbackFactory<UserCenterProvider>, ApplicationListener<ApplicationStartedEvent> {
    /**
     * Static SLF4J logger; create uses it to record the cause of each fallback.
     */
    private final static Logger log = LoggerFactory.getLogger(UserCenterFallbackFactory.class);
    /**
     * Injected by Spring before the start event is published, so it is set by the time
     * onApplicationEvent looks up the message.
     */
    @Autowired
    private LocaleMessage localeMessage;
    /**
     * Shared failure result returned by every fallback method. It stays null until
     * onApplicationEvent assigns it, so a fallback used before the application has started returns
     * null. The field is raw-typed so that one object can be returned from methods with different
     * declared results, such as ResponseResult<Boolean> and ResponseResult<Page<UserInfo>>; the
     * compiler accepts this with an unchecked warning.
     */
    private ResponseResult FAIL_RESPONSE;

    /**
     * Spring publishes this after the context has been refreshed and before any application or
     * command-line runners are called.
     */
    @Override
    public void onApplicationEvent(ApplicationStartedEvent applicationStartedEvent) {
        // Built from ResultCode.FAIL's code and the message under key feign.user-center.invalid.
        // The message is resolved once, here, so the same text is returned on every later fallback
        // rather than being looked up per request. The third argument is the field itself, which
        // is still null on the first event.
        FAIL_RESPONSE = ResponseResultBuilder.fail(ResultCode.FAIL.getCode(),
                localeMessage.getMessage("feign.user-center.invalid"),
                FAIL_RESPONSE);
    }

    /**
     * Feign's Hystrix support calls this with the cause whenever a call through the client fails.
     * The cause is only logged and has no effect on which result is returned.
     */
    @Override
    public UserCenterProvider create(Throwable throwable) {
        // The format string has no placeholder, so SLF4J treats the trailing throwable as the
        // exception and logs its stack trace with the message.
        log.warn("fallback reason was:", throwable);
        // A new anonymous provider is built on each call. Its methods read the outer FAIL_RESPONSE
        // field when they run, not when the provider is created, so they see the value set by the
        // start event even if the provider was made earlier.
        return new UserCenterProvider() {

            // Write operations such as saving or updating a user get no partial result. The caller
            // receives the shared failure result, and this code sends nothing and does not retry.
            @Override
            public ResponseResult<UserDetail> saveUser(ApiSaveUserReq apiSaveUserReq) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<UserDetail> updateUser(ApiUpdateUserReq apiUpdateUserReq) {
                return FAIL_RESPONSE;
            }

            // Boolean-typed methods return the failure result, not a ResponseResult holding false.
            @Override
            public ResponseResult<Boolean> openAccount(ApiOpenAccountBatchReq apiOpenAccountBatchReq) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Boolean> disableUser(ApiForbiddenUserReq apiForbiddenUserReq) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Boolean> enableUser(ApiForbiddenUserReq apiForbiddenUserReq) {
                return FAIL_RESPONSE;
            }

            // Both getSimpleUser overloads, by user id and by tenant plus account, return the same
            // object, so the result does not show which lookup failed.
            @Override
            public ResponseResult<UserSimple> getSimpleUser(String userId) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<UserSimple> getSimpleUser(String tenantId, String account) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<UserSimple> initUser(InitUserReq initUserReq) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Boolean> isInitialized() {
                return FAIL_RESPONSE;
            }

            // A password check that falls back yields the failure result, never a LoginUser. The
            // credentials are neither used nor logged here.
            @Override
            public ResponseResult<LoginUser> checkPassword(String tenantId, String account, String password) {
                return FAIL_RESPONSE;
            }

            // The maximum fix id lookups return the failure result rather than zero or some other
            // number, so the fallback supplies no numeric id.
            @Override
            public ResponseResult<Integer> getTenantMaxUserFixId(String tenantId) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Integer> getMaxUserFixId() {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<UserSyncInfo> getUserInfo(String userId, String tenantId) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<UserIdImgInfo> getUserIdImgInfo(String tenantId, String userId, Integer imgSize) {
                return FAIL_RESPONSE;
            }

            // Paged list calls ignore pageNum and pageSize, so every page request gets the same
            // failure result and no empty list.
            @Override
            public ResponseResult<List<UserSyncInfo>> getAllTenantUsers(String userId, Integer pageNum, Integer pageSize, Integer tenantId) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<UserSyncInfo>> getAllUsers(Integer pageNum, Integer pageSize, Integer tenantId) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<String>> getAllTenantUserIds(String tenantId) {
                return FAIL_RESPONSE;
            }

            // The page queries return the failure result rather than an empty MyBatis-Plus Page,
            // whatever the filters, sort order or page bounds.
            @Override
            public ResponseResult<Page<UserInfo>> getTenantUserPage(String tenantId, String keyword, Integer status, Integer userType, String depIds, String classIds, Integer pageNum, Integer pageSize, Integer sortOrder) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Page<UserResponse>> getTenantUserResponsePage(String tenantId, String keyword, Integer status, String depIds, String classIds, Integer pageNum, Integer pageSize) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Page<UserDetailDepsClasses>> getTenantUserDetailDepsClassesPage(String tenantId, String keyword, Integer status, Integer userType, String depIds, String classIds, String userIds, Integer pageNum, Integer pageSize, Integer sortOrder) {
                return FAIL_RESPONSE;
            }

            // Incremental reads by fixId and limit give no batch, so the caller gets no new fixId
            // to continue from.
            @Override
            public ResponseResult<List<UserSyncInfo>> getIncrementalTenantUsers(String tenantId, Integer fixId, Integer limit) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<UserSyncInfo>> getIncrementalUsers(Integer fixId, Integer limit) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<LoginUser> getLoginUserById(String tenantId, String userId) {
                return FAIL_RESPONSE;
            }

            // Lookups by id list return the same result for an empty, null or duplicate-filled
            // list, since the ids are never read.
            @Override
            public ResponseResult<List<UserResponse>> getUsersByIds(String tenantId, List<String> ids) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<UserResponse>> getUsersByParam(String tenantId, UserParamReq userParamReq) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Page<UserResponse>> pageUsersByParam(String tenantId, UserParamReq userParamReq) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<UserSimpleResponse>> getUsersSimpleInfoByIds(String tenantId, List<String> ids) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<UserDeleteFlag>> getUserDeleteFlag(String tenantId, List<String> ids) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<UserResponse>> getUsersByKeyword(String tenantId, String keyword) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<UserSimpleResponse>> getUsersSimpleInfoByKeyword(String tenantId, String keyword) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<UserResponse>> getUsersByQuery(String tenantId, String depIds, String classIds, String username) {
                return FAIL_RESPONSE;
            }

            // Protecting a user and cancelling protection both return the failure result, so
            // neither change is reported as done.
            @Override
            public ResponseResult<Boolean> protectUser(UserProtectReq userProtectReq) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Boolean> cancelProtectUser(UserProtectReq userProtectReq) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<String> getUserIdByAccountNumberOrUserNumber(String tenantId, String accountNumber, String userNumber) {
                return FAIL_RESPONSE;
            }

            // Set-typed results also receive the shared raw object; no empty set is created.
            @Override
            public ResponseResult<Set<Integer>> getAllChildDeps(Integer depId) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Set<String>> getDataResLimitedUserIds(String userId, String type, Set<String> userIds) {
                return FAIL_RESPONSE;
            }

            // All filter arguments, including the status list and customRules, are ignored.
            @Override
            public ResponseResult<Page<UserResponse>> getAuthUsers(Set<Integer> depIds, Set<String> classIds, Set<String> roleIds, String tenantId, String keyword, String customRules, List<Integer> status, Integer pageNum, Integer pageSize, Integer userType) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Page<UserResponse>> getRoleAuthUsers(QueryConditionReq queryConditionReq) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<String>> getUsersByDepId(Integer depId) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<Integer>> getChildUserClasses(Integer pid) {
                return FAIL_RESPONSE;
            }

            // The lastInsertId cursor argument is ignored, so repeated calls with the same cursor
            // keep getting the same failure result.
            @Override
            public ResponseResult<List<UserClassInfo>> getAllTenantUserClass(String tenantId, Integer pageSize, String lastInsertId) {
                return FAIL_RESPONSE;
            }

            // Tree queries for classes and, below, departments return the failure result, not an
            // empty tree.
            @Override
            public ResponseResult<List<UserClassNode>> getClassesTree(String tenantId, String rasClassIds) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<UserClassInfo>> getAllClass(Integer pageSize, String lastInsertId) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<UserClassInfo>> getIncrementalTenantUserClass(String tenantId, Integer fixId, Integer limit, String id) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<UserClassInfo>> getIncrementalClass(Integer fixId, Integer limit, String id) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<UserClassInfo>> getClasses(List<Integer> ids, String name) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<DepNavigationResponse>> getDepTreeInfo(String tenantId, String depIds) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<DepInfo>> getAllTenantUserDeps(String tenantId, String lastInsertId) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<DepInfo>> getAllDeps(String lastInsertId) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<DepInfo>> getIncrementalTenantDeps(String tenantId, String ids, Integer fixId, Integer limit) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<DepInfo>> getIncrementalDeps(String id, Integer fixId, Integer limit) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<DepInfo>> getDepsByIds(List<Integer> ids, String tenantId) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<String>> getUserIdsByDepIds(String tenantId, List<Integer> depIds) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<String>> getUserIdsByClassIds(String tenantId, List<Integer> classIds) {
                return FAIL_RESPONSE;
            }

            // The whole sync batch gets one failure result instead of a per-item response list;
            // none of the items is handled here.
            @Override
            public ResponseResult<List<SyncEasytongDepResponse>> syncEasytongDeps(List<SyncEasytongDep> syncEasytongDeps) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<SyncEasytongClassResponse>> syncEasytongUserClasses(List<SyncEasytongUserClass> syncEasytongClasses) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<SyncEasytongUserResponse>> syncEasytongUsers(List<SyncEasytongUser> syncEasytongUserReqs) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Boolean> syncEasytongUserIdImg(SyncEasytongUserIdImg syncEasytongUserIdImg) {
                return FAIL_RESPONSE;
            }

            // Sync version queries return the failure result instead of a version string.
            @Override
            public ResponseResult<String> syncThirdDepsVersion() {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Boolean> syncThirdDeps(List<SyncThirdDep> syncThirdDeps) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<String> syncThirdUsersVersion(Integer tenantId) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Boolean> syncThirdUser(List<SyncThirdUser> syncThirdUserReqs) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<Boolean> syncThirdUserIdImg(SyncThirdUserIdImg syncThirdUserIdImg) {
                return FAIL_RESPONSE;
            }

            // Activation returns the failure result; the password is neither used nor logged.
            @Override
            public ResponseResult<Boolean> activeUser(String userId, String password) {
                return FAIL_RESPONSE;
            }

            // No default value is supplied for configName; the caller gets the shared failure
            // result.
            @Override
            public ResponseResult<String> getSysConfig(String tenantId, String configName) {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<DictTypeInfo>> dictTypes() {
                return FAIL_RESPONSE;
            }

            @Override
            public ResponseResult<List<DictInfo>> dictsByType(Integer tenantId, String dictType) {
                return FAIL_RESPONSE;
            }

            // Setting a data limit follows the same rule as every other method and is reported
            // through the shared failure result.
            @Override
            public ResponseResult<Boolean> setUserDataLimit(String userId, String resource) {
                return FAIL_RESPONSE;
            }
        };
    }
}
