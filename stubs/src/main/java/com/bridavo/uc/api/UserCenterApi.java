// Stand-in for the maker's user-center library (com.bridavo.uc.api), written from this project's callers.
package com.bridavo.uc.api;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.bridavo.core.common.response.ResponseResult;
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

import java.util.List;
import java.util.Set;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The user center's API. The parameter order follows this project's callers: checkPassword(tenantId,
 * account, password), getLoginUserById(tenantId, userId), getSimpleUser(userId),
 * getSimpleUser(tenantId, account) and activeUser(userId, password).
 */
public interface UserCenterApi {

    @PostMapping("/api/user/save")
    ResponseResult<UserDetail> saveUser(@RequestBody ApiSaveUserReq apiSaveUserReq);

    @PostMapping("/api/user/update")
    ResponseResult<UserDetail> updateUser(@RequestBody ApiUpdateUserReq apiUpdateUserReq);

    @PostMapping("/api/user/open-account")
    ResponseResult<Boolean> openAccount(@RequestBody ApiOpenAccountBatchReq apiOpenAccountBatchReq);

    @PostMapping("/api/user/disable")
    ResponseResult<Boolean> disableUser(@RequestBody ApiForbiddenUserReq apiForbiddenUserReq);

    @PostMapping("/api/user/enable")
    ResponseResult<Boolean> enableUser(@RequestBody ApiForbiddenUserReq apiForbiddenUserReq);

    @GetMapping("/api/user/simple")
    ResponseResult<UserSimple> getSimpleUser(@RequestParam("userId") String userId);

    @GetMapping("/api/user/simple/account")
    ResponseResult<UserSimple> getSimpleUser(@RequestParam("tenantId") String tenantId, @RequestParam("account") String account);

    @PostMapping("/api/user/init")
    ResponseResult<UserSimple> initUser(@RequestBody InitUserReq initUserReq);

    @GetMapping("/api/user/initialized")
    ResponseResult<Boolean> isInitialized();

    @PostMapping("/api/user/check-password")
    ResponseResult<LoginUser> checkPassword(@RequestParam("tenantId") String tenantId, @RequestParam("account") String account,
                                            @RequestParam("password") String password);

    @GetMapping("/api/user/tenant/max-fix-id")
    ResponseResult<Integer> getTenantMaxUserFixId(@RequestParam("tenantId") String tenantId);

    @GetMapping("/api/user/max-fix-id")
    ResponseResult<Integer> getMaxUserFixId();

    @GetMapping("/api/user/info")
    ResponseResult<UserSyncInfo> getUserInfo(@RequestParam("userId") String userId, @RequestParam("tenantId") String tenantId);

    @GetMapping("/api/user/id-img")
    ResponseResult<UserIdImgInfo> getUserIdImgInfo(@RequestParam("tenantId") String tenantId, @RequestParam("userId") String userId,
                                                   @RequestParam("imgSize") Integer imgSize);

    @GetMapping("/api/user/tenant/all")
    ResponseResult<List<UserSyncInfo>> getAllTenantUsers(@RequestParam("userId") String userId, @RequestParam("pageNum") Integer pageNum,
                                                         @RequestParam("pageSize") Integer pageSize, @RequestParam("tenantId") Integer tenantId);

    @GetMapping("/api/user/all")
    ResponseResult<List<UserSyncInfo>> getAllUsers(@RequestParam("pageNum") Integer pageNum, @RequestParam("pageSize") Integer pageSize,
                                                   @RequestParam("tenantId") Integer tenantId);

    @GetMapping("/api/user/tenant/ids")
    ResponseResult<List<String>> getAllTenantUserIds(@RequestParam("tenantId") String tenantId);

    @GetMapping("/api/user/tenant/page")
    ResponseResult<Page<UserInfo>> getTenantUserPage(@RequestParam("tenantId") String tenantId, @RequestParam("keyword") String keyword,
                                                     @RequestParam("status") Integer status, @RequestParam("userType") Integer userType,
                                                     @RequestParam("depIds") String depIds, @RequestParam("classIds") String classIds,
                                                     @RequestParam("pageNum") Integer pageNum, @RequestParam("pageSize") Integer pageSize,
                                                     @RequestParam("sortOrder") Integer sortOrder);

    @GetMapping("/api/user/tenant/response-page")
    ResponseResult<Page<UserResponse>> getTenantUserResponsePage(@RequestParam("tenantId") String tenantId, @RequestParam("keyword") String keyword,
                                                                 @RequestParam("status") Integer status, @RequestParam("depIds") String depIds,
                                                                 @RequestParam("classIds") String classIds, @RequestParam("pageNum") Integer pageNum,
                                                                 @RequestParam("pageSize") Integer pageSize);

    @GetMapping("/api/user/tenant/detail-page")
    ResponseResult<Page<UserDetailDepsClasses>> getTenantUserDetailDepsClassesPage(@RequestParam("tenantId") String tenantId, @RequestParam("keyword") String keyword,
                                                                                   @RequestParam("status") Integer status, @RequestParam("userType") Integer userType,
                                                                                   @RequestParam("depIds") String depIds, @RequestParam("classIds") String classIds,
                                                                                   @RequestParam("userIds") String userIds, @RequestParam("pageNum") Integer pageNum,
                                                                                   @RequestParam("pageSize") Integer pageSize, @RequestParam("sortOrder") Integer sortOrder);

    @GetMapping("/api/user/tenant/incremental")
    ResponseResult<List<UserSyncInfo>> getIncrementalTenantUsers(@RequestParam("tenantId") String tenantId, @RequestParam("fixId") Integer fixId,
                                                                 @RequestParam("limit") Integer limit);

    @GetMapping("/api/user/incremental")
    ResponseResult<List<UserSyncInfo>> getIncrementalUsers(@RequestParam("fixId") Integer fixId, @RequestParam("limit") Integer limit);

    @GetMapping("/api/user/login-user")
    ResponseResult<LoginUser> getLoginUserById(@RequestParam("tenantId") String tenantId, @RequestParam("userId") String userId);

    @PostMapping("/api/user/by-ids")
    ResponseResult<List<UserResponse>> getUsersByIds(@RequestParam("tenantId") String tenantId, @RequestBody List<String> ids);

    @PostMapping("/api/user/by-param")
    ResponseResult<List<UserResponse>> getUsersByParam(@RequestParam("tenantId") String tenantId, @RequestBody UserParamReq userParamReq);

    @PostMapping("/api/user/page-by-param")
    ResponseResult<Page<UserResponse>> pageUsersByParam(@RequestParam("tenantId") String tenantId, @RequestBody UserParamReq userParamReq);

    @PostMapping("/api/user/simple/by-ids")
    ResponseResult<List<UserSimpleResponse>> getUsersSimpleInfoByIds(@RequestParam("tenantId") String tenantId, @RequestBody List<String> ids);

    @PostMapping("/api/user/delete-flag")
    ResponseResult<List<UserDeleteFlag>> getUserDeleteFlag(@RequestParam("tenantId") String tenantId, @RequestBody List<String> ids);

    @GetMapping("/api/user/by-keyword")
    ResponseResult<List<UserResponse>> getUsersByKeyword(@RequestParam("tenantId") String tenantId, @RequestParam("keyword") String keyword);

    @GetMapping("/api/user/simple/by-keyword")
    ResponseResult<List<UserSimpleResponse>> getUsersSimpleInfoByKeyword(@RequestParam("tenantId") String tenantId, @RequestParam("keyword") String keyword);

    @GetMapping("/api/user/by-query")
    ResponseResult<List<UserResponse>> getUsersByQuery(@RequestParam("tenantId") String tenantId, @RequestParam("depIds") String depIds,
                                                       @RequestParam("classIds") String classIds, @RequestParam("username") String username);

    @PostMapping("/api/user/protect")
    ResponseResult<Boolean> protectUser(@RequestBody UserProtectReq userProtectReq);

    @PostMapping("/api/user/protect/cancel")
    ResponseResult<Boolean> cancelProtectUser(@RequestBody UserProtectReq userProtectReq);

    @GetMapping("/api/user/id-by-number")
    ResponseResult<String> getUserIdByAccountNumberOrUserNumber(@RequestParam("tenantId") String tenantId, @RequestParam("accountNumber") String accountNumber,
                                                                @RequestParam("userNumber") String userNumber);

    @GetMapping("/api/dep/children")
    ResponseResult<Set<Integer>> getAllChildDeps(@RequestParam("depId") Integer depId);

    @PostMapping("/api/user/data-limited")
    ResponseResult<Set<String>> getDataResLimitedUserIds(@RequestParam("userId") String userId, @RequestParam("type") String type,
                                                         @RequestBody Set<String> userIds);

    @GetMapping("/api/user/auth")
    ResponseResult<Page<UserResponse>> getAuthUsers(@RequestParam("depIds") Set<Integer> depIds, @RequestParam("classIds") Set<String> classIds,
                                                    @RequestParam("roleIds") Set<String> roleIds, @RequestParam("tenantId") String tenantId,
                                                    @RequestParam("keyword") String keyword, @RequestParam("customRules") String customRules,
                                                    @RequestParam("status") List<Integer> status, @RequestParam("pageNum") Integer pageNum,
                                                    @RequestParam("pageSize") Integer pageSize, @RequestParam("userType") Integer userType);

    @PostMapping("/api/user/role-auth")
    ResponseResult<Page<UserResponse>> getRoleAuthUsers(@RequestBody QueryConditionReq queryConditionReq);

    @GetMapping("/api/user/by-dep")
    ResponseResult<List<String>> getUsersByDepId(@RequestParam("depId") Integer depId);

    @GetMapping("/api/class/children")
    ResponseResult<List<Integer>> getChildUserClasses(@RequestParam("pid") Integer pid);

    @GetMapping("/api/class/tenant/all")
    ResponseResult<List<UserClassInfo>> getAllTenantUserClass(@RequestParam("tenantId") String tenantId, @RequestParam("pageSize") Integer pageSize,
                                                              @RequestParam("lastInsertId") String lastInsertId);

    @GetMapping("/api/class/tree")
    ResponseResult<List<UserClassNode>> getClassesTree(@RequestParam("tenantId") String tenantId, @RequestParam("rasClassIds") String rasClassIds);

    @GetMapping("/api/class/all")
    ResponseResult<List<UserClassInfo>> getAllClass(@RequestParam("pageSize") Integer pageSize, @RequestParam("lastInsertId") String lastInsertId);

    @GetMapping("/api/class/tenant/incremental")
    ResponseResult<List<UserClassInfo>> getIncrementalTenantUserClass(@RequestParam("tenantId") String tenantId, @RequestParam("fixId") Integer fixId,
                                                                      @RequestParam("limit") Integer limit, @RequestParam("id") String id);

    @GetMapping("/api/class/incremental")
    ResponseResult<List<UserClassInfo>> getIncrementalClass(@RequestParam("fixId") Integer fixId, @RequestParam("limit") Integer limit,
                                                            @RequestParam("id") String id);

    @GetMapping("/api/class/list")
    ResponseResult<List<UserClassInfo>> getClasses(@RequestParam("ids") List<Integer> ids, @RequestParam("name") String name);

    @GetMapping("/api/dep/tree")
    ResponseResult<List<DepNavigationResponse>> getDepTreeInfo(@RequestParam("tenantId") String tenantId, @RequestParam("depIds") String depIds);

    @GetMapping("/api/dep/tenant/all")
    ResponseResult<List<DepInfo>> getAllTenantUserDeps(@RequestParam("tenantId") String tenantId, @RequestParam("lastInsertId") String lastInsertId);

    @GetMapping("/api/dep/all")
    ResponseResult<List<DepInfo>> getAllDeps(@RequestParam("lastInsertId") String lastInsertId);

    @GetMapping("/api/dep/tenant/incremental")
    ResponseResult<List<DepInfo>> getIncrementalTenantDeps(@RequestParam("tenantId") String tenantId, @RequestParam("ids") String ids,
                                                           @RequestParam("fixId") Integer fixId, @RequestParam("limit") Integer limit);

    @GetMapping("/api/dep/incremental")
    ResponseResult<List<DepInfo>> getIncrementalDeps(@RequestParam("id") String id, @RequestParam("fixId") Integer fixId,
                                                     @RequestParam("limit") Integer limit);

    @GetMapping("/api/dep/by-ids")
    ResponseResult<List<DepInfo>> getDepsByIds(@RequestParam("ids") List<Integer> ids, @RequestParam("tenantId") String tenantId);

    @GetMapping("/api/user/ids-by-deps")
    ResponseResult<List<String>> getUserIdsByDepIds(@RequestParam("tenantId") String tenantId, @RequestParam("depIds") List<Integer> depIds);

    @GetMapping("/api/user/ids-by-classes")
    ResponseResult<List<String>> getUserIdsByClassIds(@RequestParam("tenantId") String tenantId, @RequestParam("classIds") List<Integer> classIds);

    @PostMapping("/api/sync/easytong/deps")
    ResponseResult<List<SyncEasytongDepResponse>> syncEasytongDeps(@RequestBody List<SyncEasytongDep> syncEasytongDeps);

    @PostMapping("/api/sync/easytong/classes")
    ResponseResult<List<SyncEasytongClassResponse>> syncEasytongUserClasses(@RequestBody List<SyncEasytongUserClass> syncEasytongClasses);

    @PostMapping("/api/sync/easytong/users")
    ResponseResult<List<SyncEasytongUserResponse>> syncEasytongUsers(@RequestBody List<SyncEasytongUser> syncEasytongUserReqs);

    @PostMapping("/api/sync/easytong/user-id-img")
    ResponseResult<Boolean> syncEasytongUserIdImg(@RequestBody SyncEasytongUserIdImg syncEasytongUserIdImg);

    @GetMapping("/api/sync/third/deps/version")
    ResponseResult<String> syncThirdDepsVersion();

    @PostMapping("/api/sync/third/deps")
    ResponseResult<Boolean> syncThirdDeps(@RequestBody List<SyncThirdDep> syncThirdDeps);

    @GetMapping("/api/sync/third/users/version")
    ResponseResult<String> syncThirdUsersVersion(@RequestParam("tenantId") Integer tenantId);

    @PostMapping("/api/sync/third/users")
    ResponseResult<Boolean> syncThirdUser(@RequestBody List<SyncThirdUser> syncThirdUserReqs);

    @PostMapping("/api/sync/third/user-id-img")
    ResponseResult<Boolean> syncThirdUserIdImg(@RequestBody SyncThirdUserIdImg syncThirdUserIdImg);

    @PostMapping("/api/user/active")
    ResponseResult<Boolean> activeUser(@RequestParam("userId") String userId, @RequestParam("password") String password);

    @GetMapping("/api/sys-config")
    ResponseResult<String> getSysConfig(@RequestParam("tenantId") String tenantId, @RequestParam("configName") String configName);

    @GetMapping("/api/dict/types")
    ResponseResult<List<DictTypeInfo>> dictTypes();

    @GetMapping("/api/dict/by-type")
    ResponseResult<List<DictInfo>> dictsByType(@RequestParam("tenantId") Integer tenantId, @RequestParam("dictType") String dictType);

    @PostMapping("/api/user/data-limit")
    ResponseResult<Boolean> setUserDataLimit(@RequestParam("userId") String userId, @RequestParam("resource") String resource);
}
