#!/usr/bin/env bash
# Builds the Linux stand-ins for the native libraries epojni.dll and RmanJNI.dll (see the top of
# epojni.c and rmanjni.c). They are ELF shared objects that keep the .dll names, because
# ServerNative and RepositoryManager load exactly <epo.install.dir>/epojni.dll and
# <epo.install.dir>/RmanJNI.dll with System.load.
#
# Usage: build.sh <output folder>
# The JDK is found from $JAVA_HOME, or else from the javac on the PATH.
set -euo pipefail

if [ "$#" -ne 1 ] || [ -z "$1" ]; then
    echo "usage: $0 <output folder>" >&2
    exit 2
fi
out_dir="$1"
src_dir="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"

# Finds the JDK home: $JAVA_HOME if it has the JNI headers, else two levels above the real javac.
find_jdk_home()
{
    if [ -n "${JAVA_HOME:-}" ] && [ -f "${JAVA_HOME}/include/jni.h" ]; then
        echo "${JAVA_HOME}"
        return 0
    fi
    local javac_path
    javac_path="$(command -v javac || true)"
    if [ -n "${javac_path}" ]; then
        local jdk_home
        jdk_home="$(dirname "$(dirname "$(readlink -f "${javac_path}")")")"
        if [ -f "${jdk_home}/include/jni.h" ]; then
            echo "${jdk_home}"
            return 0
        fi
    fi
    return 1
}

if ! jdk_home="$(find_jdk_home)"; then
    echo "build.sh: no JDK with include/jni.h found (set JAVA_HOME or put javac on the PATH)" >&2
    exit 1
fi

cc="${CC:-gcc}"
mkdir -p "${out_dir}"

for pair in "epojni.c:epojni.dll" "rmanjni.c:RmanJNI.dll"; do
    src="${pair%%:*}"
    lib="${pair##*:}"
    echo "build.sh: ${src} -> ${out_dir}/${lib}"
    "${cc}" -std=c99 -Wall -Wextra -shared -fPIC -O2 \
        -I"${jdk_home}/include" -I"${jdk_home}/include/linux" \
        -o "${out_dir}/${lib}" "${src_dir}/${src}"
done
