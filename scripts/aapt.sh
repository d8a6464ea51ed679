#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into $1/aar: each one's classes go into
# $1/classes (on the compile and test class path), and Debian's aapt makes R for the app and
# for each AAR's package from src/main/res and the AARs' res folders.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r"
res_args=()
packages="ru.gloria.ssh_account:com.valmenex.terminal"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ -d "$dir/res" ] && packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"
# The first commit keeps Manifest$permission itself: aapt's copy would repeat it.
rm -f "$target/generated-sources/r/com/server/auditor/ssh/client/Manifest.java"
# The first commit's com/valmenex/terminal/R.java stays out through the pom's excludes, which
# would match aapt's file of the same path too: javac takes it from another folder.
mkdir -p "$target/generated-sources/r/terminal-r"
mv "$target/generated-sources/r/com/valmenex/terminal/R.java" "$target/generated-sources/r/terminal-r/R.java"
