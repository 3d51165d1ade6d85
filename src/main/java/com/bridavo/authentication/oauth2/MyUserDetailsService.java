/*
 * Supplies Spring Security with user details for a given username. loadUserByUsername returns a
 * SystemUser built from the requested username, an empty password string and an empty authority
 * list, without consulting any user store.
 */
package com.bridavo.authentication.oauth2;

import com.bridavo.authentication.entity.SystemUser;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 按用户名加载用户信息
 */
@Service
public class MyUserDetailsService implements UserDetailsService {

    private static final Logger log = LoggerFactory.getLogger(MyUserDetailsService.class);

    @Override
    public UserDetails loadUserByUsername(String username) {
        List<String> apps = new ArrayList<>();
        apps.add("app");
        List<SimpleGrantedAuthority> authorityList = new ArrayList<>();

        if (!CollectionUtils.isEmpty(apps)) {
            for (String app : apps) {
                authorityList.add(new SimpleGrantedAuthority(app));
            }
        }

        // Because nothing is looked up, every username yields a user, and
        // UsernameNotFoundException is never thrown here.
        return new SystemUser(username, "", Lists.newArrayList());

    }
}
