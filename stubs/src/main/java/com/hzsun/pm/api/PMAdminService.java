// Stand-in for the maker's platform-management library (com.hzsun.pm), written from this project's callers.
package com.hzsun.pm.api;

import com.hzsun.pm.dto.PmAdminDTO;
import com.hzsun.pm.response.BaseResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The platform-management service: checks a platform administrator's account and password.
 */
@FeignClient(name = "pm-service")
public interface PMAdminService {

    @PostMapping("/pm/admin/login")
    BaseResponse<PmAdminDTO> adminLoginIn(@RequestParam("account") String account, @RequestParam("password") String password);
}
