#!/usr/bin/env bash
# Makes R.java and the binary resource package with Debian's aapt, and tells Robolectric where they are.
# Arguments: the framework-res.apk to link against, the local Maven repository.
set -euo pipefail
fw=$1 repo=$2
mkdir -p target/generated-sources/r target/res target/test-classes/com/android/tools target/monitor
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --custom-package com.elmerio.jiaoyou -M src/main/AndroidManifest.xml -S src/main/res "${assets[@]}" \
  -I "$fw" -J target/generated-sources/r -F target/res/resources.ap_
{
  echo "android_resource_apk=$PWD/target/res/resources.ap_"
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$PWD/src/main/assets"; fi
} > target/test-classes/com/android/tools/test_config.properties
(cd target/monitor && jar xf "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar)
