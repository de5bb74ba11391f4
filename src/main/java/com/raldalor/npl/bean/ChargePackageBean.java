/*
 * A holder with getters only: coin and money stay strings as received, so callers parse them, and
 * each PackageBean pairs a coin amount with a money value.
 */
package com.raldalor.npl.bean;

import java.util.List;

/**
 * The user's coin and the recharge packages, as answered by api/Wallet.Recharge/package_pd.
 */
public class ChargePackageBean {
    private String coin;
    private List<PackageBean> packages;

    public String getCoin() {
        return coin;
    }

    public List<PackageBean> getPackages() {
        return packages;
    }

    public static class PackageBean {
        private String coin;
        private String money;

        public String getCoin() {
            return coin;
        }

        public String getMoney() {
            return money;
        }
    }
}
