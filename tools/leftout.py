#!/usr/bin/env python3
"""Finds the Java files that do not compile yet and writes them into the pom's left-out list.
Run after `mvn compile` has once built target/ (R, AAR classes, Kotlin classes, target/cp.txt)."""
import glob, os, re, subprocess, sys
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
roots = ['src/main/java', 'stubs/java', 'target/generated-sources/r'] + glob.glob('target/aar/*/*/*/*/src') + glob.glob('target/aar/*/*/*/src')
skip = ('IcsLinearLayout.java', 'IconPageIndicator.java', 'TabPageIndicator.java')
files = sorted(f for r in roots for f in glob.glob(r + '/**/*.java', recursive=True) if not f.endswith(skip))
cp = open('target/cp.txt').read().strip() + ':target/kotlin-classes:target/classes'
out = 'target/leftout-classes'
lombok = next(p for p in cp.split(':') if '/lombok/' in p)
left = set()
while True:
    todo = [f for f in files if f not in left]
    open('target/leftout-args', 'w').write('\n'.join(todo))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-processorpath', lombok, '-d', out, '-cp', cp,
                        '-sourcepath', '', '@target/leftout-args'], capture_output=True, text=True)
    bad = {m for m in re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M)}
    bad = {os.path.relpath(b, root) if os.path.isabs(b) else b for b in bad}
    if r.returncode == 0:
        break
    if not bad:
        sys.exit(r.stderr[-3000:])
    left |= bad
    print(len(left), 'left out', file=sys.stderr)
main = sorted(f[len('src/main/java/'):] for f in left if f.startswith('src/main/java/'))
other = sorted(f for f in left if not f.startswith('src/main/java/'))
if other:
    print('not compiling outside src/main/java:', *other, sep='\n  ')
pom = open('pom.xml').read()
body = ''.join(f'            <exclude>{f}</exclude>\n' for f in main)
pom = re.sub(r'(<!-- LEFT-OUT-BEGIN -->\n).*?(\s*<!-- LEFT-OUT-END -->)', lambda m: m.group(1) + body.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(len(main), 'files left out of', len([f for f in files if f.startswith('src/main/java/')]))
